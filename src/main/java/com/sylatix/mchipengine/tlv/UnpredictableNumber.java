/*
 * Holds tag 9F37 as an MChipByteArray. The builder's instance is seeded from a four-byte array.
 * The public constructor converts an Integer to bytes and uses them for both the value and the raw
 * bytes, while a null Integer keeps the seed.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;

public class UnpredictableNumber extends DataElement<MChipByteArray> {
    private UnpredictableNumber() {
        try {
            // A ChipDataException from this seed is swallowed, so construction does not fail on
            // it.
            decode(MChipByteArray.get(4));
        } catch (ChipDataException ignored) {

        }
    }

    public UnpredictableNumber(Integer value) throws ChipDataException {
        this();

        if (value != null) {
            // Four bytes, big-endian, from ByteUtils.intToByteArray. The value and the raw bytes come from
            // the same array.
            MChipByteArray rawBytes = MChipByteArray.of(ByteUtils.intToByteArray(value));
            setValue(rawBytes);
            // super.decode is used directly, since this class's decode would only set the same
            // value again.
            super.decode(rawBytes);
        }
    }

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F37");
    }

    public static DataElementBuilder<MChipByteArray> getBuilder() {
        return new DataElementBuilder<MChipByteArray>() {
            @Override
            public DataElement<MChipByteArray> create() {
                return new UnpredictableNumber();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        super.decode(rawBytes);
        // The value is the input object itself, while the raw bytes hold what MChipByteArray.of
        // returned.
        setValue(rawBytes);
    }
}
