/*
 * Holds tag 95 as an MChipByteArray. The public constructor seeds both the value and the raw bytes
 * by decoding a five-byte array, and decode stores any later input as the value itself.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.MChipByteArray;

public class TerminalVerificationResults extends DataElement<MChipByteArray> {
    public TerminalVerificationResults() {
        try {
            // A ChipDataException from the seed is caught, so the instance keeps whatever state
            // decode had reached.
            decode(MChipByteArray.get(5));
        } catch (ChipDataException ignored) {

        }
    }

    public static MChipByteArray getTag() {
        return MChipByteArray.of("95");
    }

    public static DataElementBuilder<MChipByteArray> getBuilder() {
        return new DataElementBuilder<MChipByteArray>() {
            @Override
            public DataElement<MChipByteArray> create() {
                return new TerminalVerificationResults();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        super.decode(rawBytes);
        setValue(rawBytes);
    }
}
