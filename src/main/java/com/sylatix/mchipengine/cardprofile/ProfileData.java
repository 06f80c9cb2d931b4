/*
 * Builds the card-profile values shared by every profile from a CommonData object and exposes them
 * through getters. The constructor rejects a missing card country code or PAN with
 * MChipProfileException. It only logs a PAN whose hex form holds more than one F. It copies
 * account type, product type and the transaction-id flag as given. Issuer application data, host
 * UMD configuration and CD-CVM model are protected fields this class never assigns, so their
 * getters return null unless a subclass sets them.
 */
package com.sylatix.mchipengine.cardprofile;

import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipProfileException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.AccountType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CdCvmModel;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.HostUmdConfig;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ProductType;
import com.sylatix.mchipengine.walletinterface.walletprofile.CommonData;

public abstract class ProfileData {


    private MChipByteArray mCardCountryCode;



    private MChipByteArray mPan;

    private AccountType mAccountType;

    private ProductType mProductType;

    private boolean isTransactionIdRequired;

    protected MChipByteArray mIssuerApplicationData;

    protected HostUmdConfig mHostUmdConfig;

    protected CdCvmModel mCdCvmModel;

    /**
     * Field initialisers run before the constructor body, so the padding warning in the
     * constructor can already use this logger.
     */
    protected MChipLogger mChipLogger = MChipLoggerInstance.getInstance();

    public ProfileData(CommonData commonData) throws MChipProfileException {
        // The country code is checked first, so a profile missing both values reports the
        // country-code error.
        if (commonData.getCardCountryCode() == null) {
            throw new com.sylatix.mchipengine.exceptionmanagement.MChipProfileException(ExtendedReasonCode.ERROR_MISSING_CARD_COUNTRY_CODE);
        } else {
            this.mCardCountryCode = MChipByteArray.of(commonData.getCardCountryCode());
        }

        if (commonData.getPan() == null) {
            throw new com.sylatix.mchipengine.exceptionmanagement.MChipProfileException(ExtendedReasonCode.ERROR_MISSING_PAN);
        } else {
            // A bad padding count is not fatal: the PAN is still stored and only an error is
            // logged.
            if (!isValidPadding(MChipByteArray.of(commonData.getPan()))) {
                mChipLogger.e("Invalid padding for PAN detected. Transaction might get declined during authorization.");
            }
            this.mPan = MChipByteArray.of(commonData.getPan());
        }

        this.mAccountType = commonData.getAccountType();

        this.mProductType = commonData.getProductType();

        this.isTransactionIdRequired = commonData.isTransactionIdRequired();

    }

    public MChipByteArray getCardCountryCode() {
        return mCardCountryCode;
    }

    public MChipByteArray getPan() {
        return mPan;
    }

    public AccountType getAccountType() {
        return mAccountType;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    public boolean isTransactionIdRequired() {
        return isTransactionIdRequired;
    }

    public MChipByteArray getIssuerApplicationData() {
        return mIssuerApplicationData;
    }

    public HostUmdConfig getHostUmdConfig() {
        return mHostUmdConfig;
    }

    public CdCvmModel getCdCvmModel() {
        return mCdCvmModel;
    }


    // A PAN may contain at most one 'F' padding nibble.
    private boolean isValidPadding(MChipByteArray pan) {
        // With limit -1, split keeps trailing empty parts, so the part count minus one equals the
        // number of F characters anywhere in the string. A string ending in FF splits into three
        // parts, giving two and failing the check; a string with no F gives one part and zero.
        return pan.toHexString().split("F", -1).length - 1 <= 1;
    }
}
