/*
 * Builds the Get Processing Options reply. The aip and afl fields become TLV elements under tags
 * 82 and 94, each element is recorded in the TransactionContext, and both are wrapped in a
 * template-77 element that is set on the ApduResponse base. Both fields must be assigned before
 * process runs.
 */
package com.sylatix.mchipengine.apduprocessing.response;

import com.sylatix.mchipengine.apduprocessing.ApduResponse;
import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.data.TransactionContext;
import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.error.ChipStateException;
import com.sylatix.mchipengine.error.ChipValueException;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;

public final class GetProcessingOptionsResponseApdu extends ApduResponse {
    private static final MChipByteArray TEMPLATE_77 = MChipByteArray.of((byte) 0x77);
    /**
     * This tag is public, unlike the others, so code outside this class can refer to the AIP tag.
     */
    public static final MChipByteArray AIP_TAG = MChipByteArray.of((byte) 0x82);
    private static final MChipByteArray AFL_TAG = MChipByteArray.of((byte) 0x94);
    public MChipByteArray aip;
    public MChipByteArray afl;

    @Override
    public void process(TransactionContext context) throws EngineException {
        try {
            DataElement aipElement = new DataElement(AIP_TAG, aip);
            // Each element is recorded as soon as it is built, so if the AFL element or the
            // template fails, the AIP record is already in the context.
            context.addRecord(aipElement);
            DataElement aflElement = new DataElement(AFL_TAG, afl);
            context.addRecord(aflElement);
            // The AIP always precedes the AFL inside template 77.
            super.setDataFrom(new DataElement(TEMPLATE_77, new DataElement[]{aipElement, aflElement}));
        } catch (ChipStateException | ChipValueException | ChipDataException e) {
            MChipLoggerInstance.getInstance();
            // Chip failures lose their cause here and surface only as UNEXPECTED_ERROR.
            throw new EngineErrorException(ErrorCode.UNEXPECTED_ERROR);
        }
    }

    @Override
    public String toString() {
        MChipLoggerInstance.getInstance();
        // Builds the field summary; the values are not used further.
        final Object[] summary = {getClass().getSimpleName(),
            aip!=null?aip.toHexString():"", 
            (afl!=null?afl.toHexString():"") + "]"};
        // Only the fixed class name is returned.
        return "GetProcessingOptionsResponseApdu";
    }
}
