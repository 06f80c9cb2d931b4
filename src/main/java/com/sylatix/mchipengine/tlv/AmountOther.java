/*
 * Holds tag 9F03 as a Long read from BCD bytes, stored next to its raw bytes. The builder returns
 * an instance seeded by decoding a six-byte array. The public constructor reuses that seed and,
 * for a non-null Long, overwrites the value and then the raw bytes with its BCD form padded on the
 * left to six bytes.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;

public class AmountOther extends DataElement<Long> {
    private AmountOther() {
        try {
            // The catch swallows a ChipDataException from seeding, so construction does not fail
            // on it.
            decode(MChipByteArray.get(6));
        } catch (ChipDataException ignored) {

        }
    }

    public AmountOther(Long value) throws ChipDataException {
        this();

        // When the argument is null, the seed from the private constructor stays in place.
        if (value != null) {
            setValue(value);
            // only the raw bytes are stored here; the given value is kept as is
            super.decode(MChipByteArray.of(ByteUtils.longToBcd(value)).padLeading(6, (byte) 0));
        }
    }

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F03");
    }

    public static DataElementBuilder<Long> getBuilder() {
        return new DataElementBuilder<Long>() {
            @Override
            public DataElement<Long> create() {
                return new AmountOther();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        // Final, so the private constructor's call cannot reach a subclass override; the base
        // stores the raw bytes before bcdToLong sets the value.
        super.decode(rawBytes);
        setValue(ByteUtils.bcdToLong(rawBytes.getBytes()));
    }
}
