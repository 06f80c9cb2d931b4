/*
 * Generic element whose value is the very MChipByteArray passed to decode, while the base stores
 * the result of MChipByteArray.of on it.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.MChipByteArray;

public final class ByteArrayData extends DataElement<MChipByteArray> {
    /**
     * Nothing is decoded here, so the value and raw bytes stay null until decode runs.
     */
    private ByteArrayData() {}

    public static DataElementBuilder<MChipByteArray> getBuilder() {
        return new DataElementBuilder<MChipByteArray>() {
            @Override
            public DataElement<MChipByteArray> create() {
                return new ByteArrayData();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        super.decode(rawBytes);
        setValue(rawBytes);
    }
}
