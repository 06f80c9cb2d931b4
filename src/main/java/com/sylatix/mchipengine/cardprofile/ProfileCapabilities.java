/*
 * Copies the six capability flags from the wallet profile once, at construction, so later changes
 * to the wallet object do not change them. CardProfile uses the contactless and DSRP flags to
 * choose which parts to build. ContactlessProfileData uses the AID and magstripe flags to decide
 * which of its data is compulsory.
 */
package com.sylatix.mchipengine.cardprofile;

import com.sylatix.mchipengine.walletinterface.walletprofile.MChipEngineProfile;

/**
 * What the profile supports, copied from the wallet's capabilities.
 */
public class ProfileCapabilities {

    private boolean mIsContactlessSupported;

    private boolean mIsDsrpSupported;

    private boolean mIsTransitSupported;

    private boolean mIsPrimaryAidDataValid;

    private boolean mIsAlternateAidDataValid;

    private boolean mIsMagstripeDataValid;

    /**
     * A null capabilities argument throws NullPointerException here; CardProfile checks for null
     * before calling.
     */
    public ProfileCapabilities(MChipEngineProfile.Capabilities capabilities) {
        mIsContactlessSupported = capabilities.isContactlessSupported();
        mIsDsrpSupported = capabilities.isDsrpSupported();
        mIsTransitSupported = capabilities.isTransitSupported();
        mIsPrimaryAidDataValid = capabilities.isPrimaryAidDataValid();
        mIsAlternateAidDataValid = capabilities.isAlternateAidDataValid();
        mIsMagstripeDataValid = capabilities.isMagstripeDataValid();
    }

    public boolean isContactlessSupported() {
        return mIsContactlessSupported;
    }

    public boolean isDsrpSupported() {
        return mIsDsrpSupported;
    }

    public boolean isTransitSupported() {
        return mIsTransitSupported;
    }

    public boolean isPrimaryAidDataValid() {
        return mIsPrimaryAidDataValid;
    }

    public boolean isAlternateAidDataValid() {
        return mIsAlternateAidDataValid;
    }

    public boolean isMagstripeDataValid() {
        return mIsMagstripeDataValid;
    }
}
