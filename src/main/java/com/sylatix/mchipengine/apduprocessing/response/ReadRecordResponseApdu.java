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
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.StringUtils;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Builds a template-70 record from the configured data elements, plus encoded CDOL1 and UDOL
 * when those lists are given.
 */
public final class ReadRecordResponseApdu extends ApduResponse {
    private static final MChipByteArray TEMPLATE_70 = MChipByteArray.of((byte) 0x70);
    private static final MChipByteArray UDOL_TAG = MChipByteArray.of(new byte[]{(byte) 0x9F, (byte) 0x69});
    private static final MChipByteArray CDOL1_TAG = MChipByteArray.of((byte) 0x8C);
    private List<DolEntry> udolEntries;
    private List<DolEntry> cdolEntries;
    private HashMap<MChipByteArray, DataElement> dataElements;

    /**
     * The map is kept by reference. process() adds the CDOL1 and UDOL entries to this same
     * map, so the caller's map changes. Because it is a LinkedHashMap, values() keeps insertion
     * order, which sets the order of the record's TLVs.
     */
    public void configure(final LinkedHashMap<MChipByteArray, DataElement> dataElements,
            final List<DolEntry> udolEntries, final List<DolEntry> cdolEntries) {
        this.dataElements = dataElements;
        this.cdolEntries = cdolEntries;
        this.udolEntries = udolEntries;
    }

    @Override
    public void process(final TransactionContext context) throws EngineException {
        try {
            // A null list leaves its tag out. Because put() replaces by tag, running process()
            // twice does not duplicate entries. A replaced key also keeps its first position in
            // the LinkedHashMap.
            if (cdolEntries != null) {
                final MChipByteArray cdol1 = ByteUtils.convertToBytes(cdolEntries);
                dataElements.put(CDOL1_TAG, new DataElement(CDOL1_TAG, cdol1));
            }
            if (udolEntries != null) {
                final MChipByteArray udol = ByteUtils.convertToBytes(udolEntries);
                dataElements.put(UDOL_TAG, new DataElement(UDOL_TAG, udol));
            }
            // dataElements is dereferenced unconditionally, so configure() must have been called
            // first.
            super.setDataFrom(new DataElement(TEMPLATE_70, dataElements.values()));
        } catch (ChipDataException | ChipStateException | ChipValueException e) {
            MChipLoggerInstance.getInstance();
            throw new EngineErrorException(ErrorCode.UNEXPECTED_ERROR);
        }
    }

    @Override
    public String toString() {
        MChipLoggerInstance.getInstance();
        // Builds the field summary; the values are not used further.
        final Object[] summary = {getClass().getSimpleName(), 
            udolEntries!=null ? StringUtils.join(udolEntries, ","):"", 
            cdolEntries!=null? StringUtils.join(cdolEntries, ","):"", 
            (dataElements!=null?StringUtils.join(dataElements.values(), ","):"") + "]"};
        return "ReadRecordResponseApdu";
    }
}
