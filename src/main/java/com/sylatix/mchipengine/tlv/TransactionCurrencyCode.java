/*
 * Holds tag 5F2A as the hex text of its two BCD bytes, so the value is a String, not a number. The
 * builder's instance is seeded by decoding a two-byte array. The public constructor replaces that
 * seed with the BCD bytes of a Character's char code.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;

public class TransactionCurrencyCode extends DataElement<String> {
    private TransactionCurrencyCode() {
        try {
            // The seed decode's ChipDataException is swallowed here.
            decode(MChipByteArray.get(2));
        } catch (ChipDataException ignored) {
        }
    }

    public TransactionCurrencyCode(Character value) throws ChipDataException {
        this();

        if (value != null) {
            // Value and raw bytes come from one padded array, so the hex text always matches the
            // stored bytes.
            MChipByteArray rawBytes = MChipByteArray.of(ByteUtils.longToBcd(value)).padLeading(2, (byte) 0);
            setValue(rawBytes.toHexString());
            // Calls super.decode instead of this decode because setValue has already run; the
            // outcome is the same.
            super.decode(rawBytes);
        }
    }

    public static MChipByteArray getTag() {
        return MChipByteArray.of("5F2A");
    }

    public static DataElementBuilder<String> getBuilder() {
        return new DataElementBuilder<String>() {
            @Override
            public DataElement<String> create() {
                return new TransactionCurrencyCode();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        super.decode(rawBytes);
        setValue(rawBytes.toHexString());
    }
}
