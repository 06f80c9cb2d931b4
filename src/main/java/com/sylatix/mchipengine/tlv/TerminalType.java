/*
 * Holds the single byte of tag 9F35 as a Byte. The private constructor calls decode(null), and
 * decode maps null or empty input to one zero byte for both the raw bytes and the value, so a
 * built instance starts at value 0.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.MChipByteArray;

public class TerminalType extends DataElement<Byte> {
    private TerminalType() {
        try {
            decode(null);
        } catch (ChipDataException ignored) {

        }
    }

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F35");
    }

    public static DataElementBuilder<Byte> getBuilder() {
        return new DataElementBuilder<Byte>() {
            @Override
            public DataElement<Byte> create() {
                return new TerminalType();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        // Checked before super.decode, so null input never reaches the base.
        if (rawBytes == null || rawBytes.getLength() == 0) {
            super.decode(MChipByteArray.of((byte) 0));
            setValue((byte) 0);
        } else {
            super.decode(rawBytes);
            // Bytes after the first are kept in the raw bytes but do not affect the value.
            setValue(rawBytes.getByte(0));
        }
    }
}
