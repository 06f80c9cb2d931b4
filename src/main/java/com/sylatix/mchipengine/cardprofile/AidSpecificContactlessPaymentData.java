/*
 * Builds the data of one payment AID from the wallet profile. It checks the required parts and
 * throws MChipProfileException with a reason code when one is missing or the GPO data is
 * malformed. The handlers read it through the transaction context: GET PROCESSING OPTIONS sends
 * its AIP and AFL, and GENERATE AC checks the AIP for CDA and applies the CVR mask.
 */
package com.sylatix.mchipengine.cardprofile;

import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipProfileException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;
import com.sylatix.mchipengine.walletinterface.walletprofile.MChipEngineProfile;

import java.util.List;

/**
 * The data of one payment AID: the AID, its FCI, the GPO response (AIP and AFL), the CVR mask and
 * the decline conditions. The last three may be null.
 */
public class AidSpecificContactlessPaymentData {

    private static final int AIP_LENGTH = 2;

    private static final int AFL_ENTRY_LENGTH = 4;

    private MChipByteArray mAid;

    private PaymentFci mPaymentFci;

    private MChipByteArray mAip;

    private MChipByteArray mAfl;

    private MChipByteArray mCvrMaskAnd;

    private MChipByteArray mDeclineConditions;

    private MChipByteArray mDeclineConditionsOnPpms;

    /**
     * @param missingAidCode the code raised when the AID itself is null
     */
    public AidSpecificContactlessPaymentData(MChipEngineProfile.AidData aidData,
                                             ExtendedReasonCode missingAidCode,
                                             List<DolEntry> optionalAdditionalPDolList) throws MChipProfileException {
        mAid = CardProfile.required(aidData.getAid(), missingAidCode);

        // A null payment FCI is refused here with its own reason code, before the PDOL list is
        // combined with it.
        if (aidData.getPaymentFci() == null) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_PAYMENT_FCI_IN_PROFILE);
        }
        mPaymentFci = new PaymentFci(aidData.getPaymentFci(), optionalAdditionalPDolList);

        // A missing AIP and a missing AFL share one reason code.
        mAip = CardProfile.required(aidData.getAip(), ExtendedReasonCode.ERROR_MISSING_GPO_RESPONSE_IN_PROFILE);
        mAfl = CardProfile.required(aidData.getAfl(), ExtendedReasonCode.ERROR_MISSING_GPO_RESPONSE_IN_PROFILE);
        // The AIP must be exactly 2 bytes, and the AFL must be a non-empty run of 4-byte entries.
        // An 8-byte AFL holds two entries, while a 6-byte one is refused.
        if (mAip.getLength() != AIP_LENGTH || mAfl.isEmpty() || mAfl.getLength() % AFL_ENTRY_LENGTH != 0) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_PROFILE_HAS_INVALID_GPO_DATA);
        }

        // The optional parts are taken without length checks.
        mCvrMaskAnd = CardProfile.optional(aidData.getCvrMaskAnd());
        mDeclineConditions = CardProfile.optional(aidData.getDeclineConditions());
        mDeclineConditionsOnPpms = CardProfile.optional(aidData.getDeclineConditionsOnPpms());
    }

    public MChipByteArray getAid() {
        return mAid;
    }

    public PaymentFci getPaymentFci() {
        return mPaymentFci;
    }

    public MChipByteArray getAip() {
        return mAip;
    }

    public MChipByteArray getAfl() {
        return mAfl;
    }

    public MChipByteArray getCvrMaskAnd() {
        return mCvrMaskAnd;
    }

    /**
     * @return true when the AIP offers CDA (byte 1, bit 0x01)
     */
    public boolean isCdaSupported() {
        // Reads the first AIP byte, which always exists because the constructor only accepts a
        // 2-byte AIP.
        return (mAip.getByte(0) & 0x01) != 0;
    }

    public MChipByteArray getDeclineConditions() {
        return mDeclineConditions;
    }

    public MChipByteArray getDeclineConditionsOnPpms() {
        return mDeclineConditionsOnPpms;
    }
}
