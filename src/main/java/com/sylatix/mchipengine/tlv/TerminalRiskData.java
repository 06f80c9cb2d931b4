/*
 * Holds tag 9F1D as an MChipByteArray and checks for all-zero content and one flag bit. The
 * builder's instance has a null value; only isEmpty tests for that case, so the other checks need
 * decode to run first.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.Arrays;

public class TerminalRiskData extends DataElement<MChipByteArray> {
    private TerminalRiskData() {}

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F1D");
    }

    public static DataElementBuilder<MChipByteArray> getBuilder() {
        return new DataElementBuilder<MChipByteArray>() {
            @Override
            public DataElement<MChipByteArray> create() {
                return new TerminalRiskData();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        super.decode(rawBytes);
        setValue(rawBytes);
    }

    public final boolean isEmpty() {
        // Null or zero-length values count as empty before any comparison array is built.
        if (value == null || value.getLength() == 0) {
            return true;
        }

        // A new array of equal length holds only zeros, so equality means every byte is zero.
        byte[] expectedArray = new byte[value.getLength()];
        byte[] actualArray = value.getBytes();

        return Arrays.equals(actualArray, expectedArray);
    }

    public final boolean isSupportedByTheTerminal() {
        // Unlike isEmpty, this compares with exactly eight zero bytes, so a value of any other
        // length returns true.
        return !Arrays.equals(value.getBytes(), new byte[8]);
    }

    public final boolean isCdCvmSupported() {
        // Tests bit 0x04 of byte zero; e.g. 0x0C & 0x04 = 4, so true.
        return (value.getByte(0) & 0x04) == 4;
    }
}
