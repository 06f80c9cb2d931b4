/*
 * Holds tag 9F1A as a Long read from two BCD bytes. The builder's instance is seeded by decoding a
 * two-byte array. The public constructor takes a Character, widens its char code to long for the
 * value, and stores its BCD form padded on the left to two bytes.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;

public class TerminalCountryCode extends DataElement<Long> {
    private TerminalCountryCode() {
        try {
            // A ChipDataException from the seed is swallowed, so the constructor does not throw
            // it.
            decode(MChipByteArray.get(2));
        } catch (ChipDataException ignored) {

        }
    }

    public TerminalCountryCode(Character value) throws ChipDataException {
        this();

        if (value != null) {
            // A Character widens by its char code, so (char) 840 gives value 840.
            setValue((long) value);
            super.decode(MChipByteArray.of(ByteUtils.longToBcd(value)).padLeading(2, (byte) 0));
        }
    }

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F1A");
    }

    public static DataElementBuilder<Long> getBuilder() {
        return new DataElementBuilder<Long>() {
            @Override
            public DataElement<Long> create() {
                return new TerminalCountryCode();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        super.decode(rawBytes);
        setValue(ByteUtils.bcdToLong(rawBytes.getBytes()));
    }

    public final boolean isUnitedStates() {
        // Unboxes value and compares it with 840.
        return value == 840;
    }

    public final boolean isUnset() {
        // True only when the decoded number is zero.
        return  value == 0;
    }
}
