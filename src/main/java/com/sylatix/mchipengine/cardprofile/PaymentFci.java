/*
 * Builds the FCI of one payment AID from the profile. It requires the DF name and the FCI
 * proprietary template, merges the profile PDOL with the additional entries, and parses the
 * template into TLVs by tag. When the merged PDOL is non-empty, it is encoded and stored under
 * 9F38, replacing any 9F38 the template had. A missing or unparseable part throws
 * ERROR_PROFILE_HAS_INVALID_FCI_DATA.
 */
package com.sylatix.mchipengine.cardprofile;

import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipProfileException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;
import com.sylatix.mchipengine.walletinterface.walletprofile.MChipEngineProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The FCI of a payment AID: the DF name, the TLVs of the inner FCI proprietary template and the
 * PDOL. The PDOL holds the profile's entries followed by the optional additional ones, and the
 * template's 9F38 holds that PDOL.
 */
public class PaymentFci {

    private static final MChipByteArray PDOL_TAG = MChipByteArray.of("9F38");

    private MChipByteArray mDfName;

    private LinkedHashMap<MChipByteArray, TlvObject> mInnerFciProprietaryTemplateMap;

    private List<DolEntry> mPdolList;

    public PaymentFci(MChipEngineProfile.PaymentFciData paymentFci, List<DolEntry> optionalAdditionalPDolList)
            throws MChipProfileException {
        // A null DF name and a null template give the same invalid-FCI code.
        mDfName = CardProfile.required(paymentFci.getDfName(), ExtendedReasonCode.ERROR_PROFILE_HAS_INVALID_FCI_DATA);
        if (paymentFci.getFciProprietaryTemplate() == null) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_PROFILE_HAS_INVALID_FCI_DATA);
        }

        // Example: profile entries A and B plus additional entry C give the list A, B, C; when
        // both lists are null, the result is replaced by an empty list, never null.
        mPdolList = CardProfile.appendEntries(paymentFci.getPdol(), optionalAdditionalPDolList);
        if (mPdolList == null) {
            mPdolList = new ArrayList<>();
        }

        try {
            mInnerFciProprietaryTemplateMap = CardProfile.parseTlvs(paymentFci.getFciProprietaryTemplate());
            // A put on an existing 9F38 keeps its place in the template; a new one goes last.
            if (!mPdolList.isEmpty()) {
                mInnerFciProprietaryTemplateMap.put(PDOL_TAG, new TlvObject(PDOL_TAG, ByteUtils.convertToBytes(mPdolList)));
            }
        } catch (InvalidInputException | InvalidLengthException | InvalidTagException e) {
            // A parse or encoding failure is logged here, because the rethrown code does not say
            // which part was invalid.
            MChipLoggerInstance.getInstance().e(e, "Invalid FCI proprietary template in profile");
            throw new MChipProfileException(ExtendedReasonCode.ERROR_PROFILE_HAS_INVALID_FCI_DATA);
        }
    }

    public MChipByteArray getDfName() {
        return mDfName;
    }

    public LinkedHashMap<MChipByteArray, TlvObject> getInnerFciProprietaryTemplateMap() {
        // Returns the stored map itself, not a copy, so a caller's changes show up in later reads.
        return mInnerFciProprietaryTemplateMap;
    }

    public List<DolEntry> getPdolList() {
        // Never null after construction, but it may be empty.
        return mPdolList;
    }

    @Override
    public String toString() {
        return "PaymentFci[dfName=" + mDfName + ", innerFciProprietaryTemplate=" + mInnerFciProprietaryTemplateMap.values() + "]";
    }
}
