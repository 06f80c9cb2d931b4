/*
 * Element that keeps only a value: decode sets it to the given bytes, and getRawBytes stays null.
 * Its decode declares no ChipDataException, so code holding this type directly need not catch one.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.utils.MChipByteArray;

public final class ValueOnlyByteArrayData extends DataElement<MChipByteArray> {
    private ValueOnlyByteArrayData() {}

    public static DataElementBuilder<MChipByteArray> getBuilder() {
        return new DataElementBuilder<MChipByteArray>() {
            @Override
            public DataElement<MChipByteArray> create() {
                return new ValueOnlyByteArrayData();
            }
        };
    }

    // sets the value only; the raw bytes are not stored
    @Override
    public final void decode(MChipByteArray rawBytes) {
        setValue(rawBytes);
    }
}
