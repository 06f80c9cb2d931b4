/*
 * Holds tag 9A as an MChipByteArray of date bytes. The builder's instance is seeded by decoding a
 * three-byte array. The public constructor converts an MChipDate with ByteUtils.mcmDateToBytes and
 * uses that one result for both the value and the raw bytes.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipDate;

public class TransactionDate extends DataElement<MChipByteArray> {
    private TransactionDate() {
        try {
            decode(MChipByteArray.get(3));
        } catch (ChipDataException ignored) {

        }
    }

    public TransactionDate(MChipDate value) throws ChipDataException {
        this();

        // this() has already stored a three-byte seed; these lines replace it.
        MChipByteArray rawBytes = ByteUtils.mcmDateToBytes(value);
        setValue(rawBytes);
        // super.decode skips this class's decode, which would only set the same value again.
        super.decode(rawBytes);
    }

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9A");
    }

    public static DataElementBuilder<MChipByteArray> getBuilder() {
        return new DataElementBuilder<MChipByteArray>() {
            @Override
            public DataElement<MChipByteArray> create() {
                return new TransactionDate();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        super.decode(rawBytes);
        setValue(rawBytes);
    }
}
