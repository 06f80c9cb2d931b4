/*
 * Holds tag 9C as a Byte. The builder's instance is seeded from a one-byte array. The public
 * constructor replaces that seed with a given non-null Byte, while decode leaves the value null
 * for null or empty input.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.MChipByteArray;

public class TransactionType extends DataElement<Byte> {
    private TransactionType() {
        try {
            // A ChipDataException from this seed decode is caught and dropped.
            decode(MChipByteArray.get(1));
        } catch (ChipDataException ignored) {

        }
    }

    public TransactionType(Byte value) throws ChipDataException {
        this();
        if (value != null) {
            setValue(value);
            // The raw bytes become exactly the one given byte.
            super.decode(MChipByteArray.of(value.byteValue()));
        }
    }

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9C");
    }

    public static DataElementBuilder<Byte> getBuilder() {
        return new DataElementBuilder<Byte>() {
            @Override
            public DataElement<Byte> create() {
                return new TransactionType();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        super.decode(rawBytes);

        Byte b = null;

        // Guards only the value; e.g. an empty array sets the value to null.
        if (rawBytes != null && rawBytes.getLength() != 0) {
            b = rawBytes.getByte(0);
        }

        setValue(b);
    }
}
