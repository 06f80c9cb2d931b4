/*
 * Holds tag 9F6A as a Long parsed from binary bytes with ByteUtils.longFromByteArray. The
 * builder's instance is seeded by decoding a four-byte array. Any InvalidInputException from
 * parsing is rethrown as ChipDataException with the same message, which keeps decode within its
 * declared exception.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;

public class TransactionSequenceCounter extends DataElement<Long> {
    private TransactionSequenceCounter() {
        try {
            // A parse failure on this seed becomes a ChipDataException and is swallowed here.
            decode(MChipByteArray.get(4));
        } catch (ChipDataException ignored) {

        }
    }

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F6A");
    }

    public static DataElementBuilder<Long> getBuilder() {
        return new DataElementBuilder<Long>() {
            @Override
            public DataElement<Long> create() {
                return new TransactionSequenceCounter();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        // Raw bytes are stored before parsing, so they are updated even when the parse throws and
        // the value keeps its old content.
        super.decode(rawBytes);
        // Read as a binary number, while the amount elements read BCD.
        try {
            setValue(ByteUtils.longFromByteArray(rawBytes.getBytes()));
        } catch (InvalidInputException e) {
            throw new ChipDataException(e.getMessage());
        }
    }
}
