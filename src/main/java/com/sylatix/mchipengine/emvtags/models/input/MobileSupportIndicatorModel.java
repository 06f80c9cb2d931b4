package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * The type MobileSupportIndicatorModel
 */

public class MobileSupportIndicatorModel extends EmvInputTagModelBase<Byte> {

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F7E");
    }

    private MobileSupportIndicatorModel() {
    }

    /**
     * Gets a model builder
     *
     * @return  ModelBuilder
     */
    public static ModelBuilder<Byte> getBuilder() {
        return new ModelBuilder<Byte>() {
            @Override
            public EmvInputTagModelBase<Byte> newInstance() {
                return new MobileSupportIndicatorModel();
            }
        };
    }

    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        super.setValue(newValue);
        // Only the first byte is decoded; any further bytes are kept only in the raw value.
        super.setProtectedValue(newValue.getByte(0));
    }

    /**
     * @return {@code true} if mobile is supported.
     * {@code false} otherwise.
     */
    public boolean isMobileSupported() {
        // Both bit checks unbox mValue, so setValue must have run first.
        return ByteUtils.getBit(mValue, 0);
    }

    /**
     * @return {@code true} if CD-CVM is required.
     * {@code false} otherwise.
     */
    public final boolean isCdCvmRequired() {
        return ByteUtils.getBit(mValue, 1);
    }

    /**
     * Check if the provided  MSI is supported by the POS
     *
     * @return True if either of the two lowest bits of the MSI is set
     */
    public final boolean isSupportedByTheTerminal() {
        // Tests the two lowest bits, e.g. 0x02 gives true and 0x04 gives false.
        return (mValue & 0x03) != 0;
    }
}
