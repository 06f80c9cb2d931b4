/*
 * Holds tag 9F02 as a Long parsed from BCD bytes, with the raw bytes kept alongside. Instances
 * from the builder are seeded by decoding a six-byte array. The public constructor starts from
 * that seed and, for a non-null Long, replaces the value and then the raw bytes with the BCD form
 * padded to six bytes.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;

public class AmountAuthorized extends DataElement<Long> {
    private AmountAuthorized() {
        try {
            // A ChipDataException from this seed decode is caught, so it does not escape the
            // constructor.
            decode(MChipByteArray.get(6));
        } catch (ChipDataException ignored) {

        }
    }

    public AmountAuthorized(Long value) throws ChipDataException {
        this();

        // A null argument keeps the seeded value and raw bytes from the private constructor.
        if (value != null) {
            setValue(value);
            // only the raw bytes are stored here; the given value is kept as is
            super.decode(MChipByteArray.of(ByteUtils.longToBcd(value)).padLeading(6, (byte) 0));
        }
    }

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F02");
    }

    public static DataElementBuilder<Long> getBuilder() {
        return new DataElementBuilder<Long>() {
            @Override
            public DataElement<Long> create() {
                return new AmountAuthorized();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        // decode is final, so the call in the private constructor always runs this version: raw
        // bytes first, then the BCD digits as a Long.
        super.decode(rawBytes);
        setValue(ByteUtils.bcdToLong(rawBytes.getBytes()));
    }
}
