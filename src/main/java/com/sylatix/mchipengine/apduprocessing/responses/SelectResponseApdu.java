package com.sylatix.mchipengine.apduprocessing.responses;

import com.sylatix.mchipengine.apduprocessing.ResponseApdu;
import com.sylatix.mchipengine.emvtags.EmvOutputTagManager;
import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * SELECT response: either the PPSE FCI as stored in the profile, or an FCI template 0x6F built
 * from the DF name and the FCI proprietary template 0xA5, with status 9000.
 */
public class SelectResponseApdu extends ResponseApdu {

    private static final MChipByteArray FCI_TEMPLATE                = MChipByteArray.of((byte) 0x6F);
    private static final MChipByteArray DF_NAME                     = MChipByteArray.of((byte) 0x84);
    private static final MChipByteArray FCI_PROPRIETARY_TEMPLATE    = MChipByteArray.of((byte) 0xA5);

    private static final int            MAX_LEN                     = 255;

    private MChipByteArray mPpseFci;
    private MChipByteArray mDfName;
    private LinkedHashMap<MChipByteArray, TlvObject> mInnerFciProprietaryTemplate;

    /**
     * Setter for the PPSE selection
     * @param ppseFci the PPSE FCI, sent as it is
     */
    public void set(MChipByteArray ppseFci) {
        mPpseFci = ppseFci;
    }

    /**
     * Setter for an application selection
     * @param dfName the DF name (tag 84)
     * @param innerFciProprietaryTemplate the TLVs of the FCI proprietary template, in response order
     */
    public void set(MChipByteArray dfName, LinkedHashMap<MChipByteArray, TlvObject> innerFciProprietaryTemplate) {
        mDfName = dfName;
        mInnerFciProprietaryTemplate = innerFciProprietaryTemplate;
    }

    @Override
    public void build(EmvOutputTagManager emvOutputTagManager) throws MChipEngineException {
        try {
            if (mPpseFci != null) {
                // A copy, because setValue appends the status word to the array it is given.
                setValue(MChipByteArray.of(mPpseFci), MAX_LEN, '\u9000');
                return;
            }

            final List<TlvObject> fciChildren = new ArrayList<>();
            if (mDfName != null) {
                final TlvObject dfNameTlv = new TlvObject(DF_NAME, mDfName);
                emvOutputTagManager.addModel(dfNameTlv);
                fciChildren.add(dfNameTlv);
            }

            // Each proprietary TLV is registered on its own, not the enclosing A5 template.
            for (TlvObject tlvObject : mInnerFciProprietaryTemplate.values()) {
                emvOutputTagManager.addModel(tlvObject);
            }
            fciChildren.add(new TlvObject(FCI_PROPRIETARY_TEMPLATE, mInnerFciProprietaryTemplate.values()));

            setValue(new TlvObject(FCI_TEMPLATE, fciChildren), MAX_LEN, '\u9000');
        } catch (InvalidLengthException | InvalidTagException | InvalidInputException e) {
            MChipLoggerInstance.getInstance().e(e, "Cannot parse TLV Object while building Select Response");
            throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.UNEXPECTED_ERROR);
        }
    }
}
