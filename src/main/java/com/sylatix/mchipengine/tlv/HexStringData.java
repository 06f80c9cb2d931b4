/*
 * Element whose value is the hex text that toHexString gives for the bytes passed to decode; the
 * base stores the raw bytes.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.MChipByteArray;

public final class HexStringData extends DataElement<String> {
    /**
     * Nothing is decoded at construction, so the value stays null until decode runs.
     */
    private HexStringData() {}

    public static DataElementBuilder<String> getBuilder() {
        return new DataElementBuilder<String>() {
            @Override
            public DataElement<String> create() {
                return new HexStringData();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        super.decode(rawBytes);
        setValue(rawBytes.toHexString());
    }
}
