/*
 * Checks the DSRP part of the wallet profile in its constructor, throwing MChipProfileException at
 * the first missing required item, then exposes the values through getters. The IAD, CDCVM model
 * and host UMD config go to the fields inherited from ProfileData. AIP, PAN sequence number,
 * expiration date and track 2 equivalent data are required, and the other values are kept as
 * given. getCvrMaskAnd picks one of two CVR masks by cryptogram type.
 */
package com.sylatix.mchipengine.cardprofile;

import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipProfileException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CryptogramDataType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.UcafVersion;
import com.sylatix.mchipengine.walletinterface.walletprofile.CommonData;
import com.sylatix.mchipengine.walletinterface.walletprofile.MChipEngineProfile;

/**
 * The DSRP (remote payment) part of the profile. The CVR masks, the decline conditions and the
 * payment account reference may be null.
 */
public class DsrpProfileData extends ProfileData {

    private MChipByteArray mAip;

    private MChipByteArray mPanSequenceNumber;

    private ExpirationDate mExpirationDate;

    private MChipByteArray mTrack2EquivalentData;

    /**
     * Taken as given with no check, so it may be null.
     */
    private UcafVersion mUcafVersion;

    /**
     * getCvrMaskAnd returns the DE55 mask for DE55 and the UCAF mask for every other type.
     */
    private MChipByteArray mCvrMaskAndUcaf;

    private MChipByteArray mCvrMaskAndDe55;

    private MChipByteArray mDeclineConditions;

    private MChipByteArray mPaymentAccountReference;

    public DsrpProfileData(CommonData commonData, MChipEngineProfile.DsrpData dsrpData) throws MChipProfileException {
        super(commonData);

        mIssuerApplicationData = CardProfile.issuerApplicationData(dsrpData.getIssuerApplicationData());
        mCdCvmModel = dsrpData.getCdCvmModel();
        mHostUmdConfig = dsrpData.getHostUmdConfig();
        // If either value is null, the DSRP missing-data code is thrown; the IAD has already been
        // checked by this point.
        if (mCdCvmModel == null || mHostUmdConfig == null) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_DRSP_PROFILE_DATA);
        }

        // The required fields are checked in this order, so when both the AIP and the expiration
        // date are missing, only ERROR_MISSING_AIP is reported.
        mAip = CardProfile.required(dsrpData.getAip(), ExtendedReasonCode.ERROR_MISSING_AIP);
        mPanSequenceNumber = CardProfile.required(dsrpData.getPanSequenceNumber(), ExtendedReasonCode.ERROR_MISSING_PAN_SEQUENCE_NUMBER);
        // The date bytes are wrapped as given; their length is not checked here.
        mExpirationDate = new ExpirationDate(
                CardProfile.required(dsrpData.getExpirationDate(), ExtendedReasonCode.ERROR_MISSING_EXPIRATION_DATE));
        mTrack2EquivalentData = CardProfile.required(dsrpData.getTrack2EquivalentData(), ExtendedReasonCode.ERROR_MISSING_TRACK2_EQUIVALENT_DATA);
        mUcafVersion = dsrpData.getUcafVersion();
        mCvrMaskAndUcaf = CardProfile.optional(dsrpData.getCvrMaskAndUcaf());
        mCvrMaskAndDe55 = CardProfile.optional(dsrpData.getCvrMaskAndDe55());
        mDeclineConditions = CardProfile.optional(dsrpData.getDeclineConditions());
        mPaymentAccountReference = CardProfile.optional(dsrpData.getPaymentAccountReference());
    }

    public MChipByteArray getAip() {
        return mAip;
    }

    /**
     * @param cryptogramDataType the cryptogram type; null, like any type but DE55, gives the UCAF mask
     * @return the CVR AND-mask for that type, or null
     */
    public MChipByteArray getCvrMaskAnd(CryptogramDataType cryptogramDataType) {
        // The enum is compared by reference, so a null type does not throw.
        return cryptogramDataType == CryptogramDataType.DE55 ? mCvrMaskAndDe55 : mCvrMaskAndUcaf;
    }

    public UcafVersion getUcafVersion() {
        return mUcafVersion;
    }

    public MChipByteArray getPanSequenceNumber() {
        return mPanSequenceNumber;
    }

    public ExpirationDate getExpirationDate() {
        return mExpirationDate;
    }

    public MChipByteArray getTrack2EquivalentData() {
        return mTrack2EquivalentData;
    }

    public MChipByteArray getPaymentAccountReference() {
        return mPaymentAccountReference;
    }

    public MChipByteArray getDeclineConditions() {
        return mDeclineConditions;
    }

    @Override
    public String toString() {
        // Only the AIP, PAN sequence number, UCAF version, CDCVM model and host UMD config are
        // printed; track 2 data, the expiration date, the IAD and the account reference are left
        // out of the string.
        return "DsrpProfileData[aip=" + mAip + ", panSequenceNumber=" + mPanSequenceNumber + ", ucafVersion=" + mUcafVersion
                + ", cdCvmModel=" + mCdCvmModel + ", hostUmdConfig=" + mHostUmdConfig + "]";
    }
}
