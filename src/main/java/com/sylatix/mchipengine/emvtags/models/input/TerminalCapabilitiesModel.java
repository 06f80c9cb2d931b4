package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.Arrays;

/**
 * The type TerminalCapabilitiesModel
 */

public class TerminalCapabilitiesModel extends EmvInputTagModelBase<MChipByteArray> {

    /**
     * Byte 1 of this 3-byte value holds the CVM capability bits read below.
     */
    private static final int LENGTH = 3;
    private static final int CVM_CAPABILITY_BYTE = 1;

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F33");
    }

    /**
     * The public constructor
     */
    public TerminalCapabilitiesModel() {
        try {
            // Unlike the other models, the public constructor gives every instance a LENGTH-byte
            // starting value. A thrown InvalidInputException is ignored here.
            setValue(MChipByteArray.get(LENGTH));
        } catch (InvalidInputException e) {
        }
    }

    /**
     * Gets a model builder
     *
     * @return TerminalCapabilitiesModel ModelBuilder
     */
    public static ModelBuilder<MChipByteArray> getBuilder() {
        return new ModelBuilder<MChipByteArray>() {
            @Override
            public EmvInputTagModelBase<MChipByteArray> newInstance() {
                return new TerminalCapabilitiesModel();
            }
        };
    }

    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        super.setValue(newValue);
        super.setProtectedValue(newValue);
    }

    private boolean getBit(int byteIndex, int bitIndex) {
        byte currByteValue = mValue.getByte(byteIndex);
        // Bit 0 is the least significant, so bitIndex 5 tests mask 0x20 and bitIndex 6 tests mask
        // 0x40.
        return (currByteValue & (1 << bitIndex)) != 0;
    }

    /**
     * @return {@code true} if no CVM is supported.
     * {@code false} otherwise.
     */
    public final boolean isNoCvmOnlySupported() {
        // Compares the whole byte, so any other bit set alongside 0x08 gives false.
        return mValue.getByte(CVM_CAPABILITY_BYTE) == 0x08;
    }

    /**
     * @return {@code true} if online PIN and signature support is enabled.
     * {@code false} otherwise.
     */
    public final boolean isOnlinePinAndSignature() {
        // Both 0x40 and 0x20 must be set; other bits in the byte are ignored.
        return getBit(CVM_CAPABILITY_BYTE, 5) && getBit(CVM_CAPABILITY_BYTE, 6);
    }

    /**
     * @return {@code true} if online PIN support is enabled.
     * {@code false} otherwise.
     */
    public final boolean isOnlinePinOnly() {
        // The low three bits are ignored, so 0x47 counts but 0x60 does not.
        return (mValue.getByte(CVM_CAPABILITY_BYTE) & 0b11111000) == 0x40;
    }

    /**
     * @return {@code true} if signature support is enabled.
     * {@code false} otherwise.
     */
    public final boolean isSignatureOnly() {
        // The low three bits are ignored, so 0x27 counts but 0x60 does not.
        return (mValue.getByte(CVM_CAPABILITY_BYTE) & 0b11111000) == 0x20;
    }

    /**
     * Check if the provided TerminalCapabilities is supported by the
     * POS
     *
     * @return True if the TerminalCapabilities is a non-zero array
     */
    public final boolean isSupportedByTheTerminal() {
        final byte[] empty = new byte[LENGTH];
        // A value of any length other than LENGTH never equals the zero array, so it is reported
        // as supported.
        return !Arrays.equals(mValue.getBytes(), empty);
    }
}
