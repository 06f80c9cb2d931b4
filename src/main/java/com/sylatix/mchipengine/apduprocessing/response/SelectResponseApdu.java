/*
 * Builds the SELECT reply in one of two ways. When rawData is set, those bytes become the response
 * data unchanged. Otherwise a template-6F element is assembled from an optional DF name under tag
 * 84, followed by a proprietary template A5 that holds proprietaryElements in insertion order.
 * Only the assembled path records child elements in the TransactionContext, and only that path
 * rethrows chip state, value or data failures as EngineErrorException with UNEXPECTED_ERROR.
 */
package com.sylatix.mchipengine.apduprocessing.response;

import com.sylatix.mchipengine.apduprocessing.ApduResponse;
import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.data.TransactionContext;
import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.error.ChipLengthException;
import com.sylatix.mchipengine.error.ChipStateException;
import com.sylatix.mchipengine.error.ChipValueException;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.utils.StringUtils;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class SelectResponseApdu extends ApduResponse {
    private static final MChipByteArray TEMPLATE_6F = MChipByteArray.of((byte) 0x6F);
    private static final MChipByteArray DF_NAME_TAG = MChipByteArray.of((byte) 0x84);
    private static final MChipByteArray FCI_PROPRIETARY_TAG = MChipByteArray.of((byte) 0xA5);
    public MChipByteArray rawData;
    public MChipByteArray dfName;
    /**
     * Insertion order sets the order of the elements inside A5. This map must be non-null whenever
     * rawData is null, because process reads its values without a check.
     */
    public LinkedHashMap<MChipByteArray, DataElement> proprietaryElements;

    @Override
    public void process(TransactionContext context) throws EngineException {
        // rawData takes priority, so dfName and proprietaryElements are ignored whenever it is
        // set.
        if (rawData != null) {
            try {
                super.setData(rawData);
            } catch (ChipLengthException e) {
                MChipLoggerInstance.getInstance();
            }
        } else {
            try {
                final List<DataElement> elements = new ArrayList<>();
                // The DF name is optional; when it is null, template 6F holds only the A5 element.
                if (dfName != null) {
                    final DataElement dfNameElement = new DataElement(DF_NAME_TAG, dfName);
                    context.addRecord(dfNameElement);
                    elements.add(dfNameElement);
                }

                // The A5 element is built before any proprietary child is recorded, so a failure
                // here leaves those children out of the context.
                final DataElement propElement = new DataElement(FCI_PROPRIETARY_TAG, proprietaryElements.values());
                for (final DataElement element : proprietaryElements.values()) {
                    context.addRecord(element);
                }

                // A5 always follows the DF name, so with a DF name set, template 6F holds 84 and
                // then A5.
                elements.add(propElement);
                super.setDataFrom(new DataElement(TEMPLATE_6F, elements));
            } catch (ChipStateException | ChipValueException | ChipDataException e) {
                MChipLoggerInstance.getInstance();
                throw new EngineErrorException(ErrorCode.UNEXPECTED_ERROR);
            }
        }
    }

    @Override
    public String toString() {
        MChipLoggerInstance.getInstance();
        // Builds the field summary; the values are not used further.
        final Object[] summary = {getClass().getSimpleName(),
                 rawData!=null?rawData.toHexString():"", 
                 dfName!=null?dfName.toHexString():"", 
                 (proprietaryElements!=null? StringUtils.join(proprietaryElements.values(), ","):"") + "]"};
        // Only the fixed class name is returned.
        return "SelectResponseApdu";
    }
}
