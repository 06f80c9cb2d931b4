/*
 * Holds the three terminal capability bytes of tag 9F33 as an MChipByteArray. The CVM queries read
 * only the second byte, through value.getByte(1). The public constructor seeds the value by
 * calling decode, so queries can run before any other data is decoded.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.Arrays;

public class TerminalCapabilities extends DataElement<MChipByteArray> {
    /**
     * Unlike most elements this constructor is public. It starts from three zero bytes, so
     * isSupportedByTheTerminal is false until real data is decoded.
     */
    public TerminalCapabilities() {
        try {
            decode(MChipByteArray.get(3));
        } catch (ChipDataException ignored) {

        }
    }

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F33");
    }

    public static DataElementBuilder<MChipByteArray> getBuilder() {
        return new DataElementBuilder<MChipByteArray>() {
            @Override
            public DataElement<MChipByteArray> create() {
                return new TerminalCapabilities();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        super.decode(rawBytes);
        setValue(rawBytes);
    }

    private boolean hasBit(int bit) {
        // Bit 0 is the lowest, so hasBit(5) tests mask 0x20 and hasBit(6) tests mask 0x40.
        return (value.getByte(1) & (1 << bit)) != 0;
    }

    public final boolean isNoCvmOnlySupported() {
        // Exact match: the second byte must be 0x08 with no other bit set.
        return value.getByte(1) == 8;
    }

    public final boolean isOnlinePinAndSignature() {
        return hasBit(5) && hasBit(6);
    }

    public final boolean isOnlinePinOnly() {
        // Mask 0xF8 ignores the low three bits: 0x43 gives 0x40 and returns true, while 0x60 gives
        // 0x60 and returns false.
        return (value.getByte(1) & 0xF8) == 0x40;
    }

    public final boolean isSignatureOnly() {
        // Same masking as isOnlinePinOnly, but the result must be 0x20; e.g. 0x27 passes.
        return (value.getByte(1) & 0xF8) == 0x20;
    }

    public final boolean isSupportedByTheTerminal() {
        // Compares the whole array with three zero bytes, so a value of any other length counts as
        // supported.
        return !Arrays.equals(value.getBytes(), new byte[3]);
    }
}
