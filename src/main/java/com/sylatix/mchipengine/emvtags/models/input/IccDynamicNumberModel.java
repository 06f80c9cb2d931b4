package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.Arrays;

/**
 * The type IccDynamicNumberModel
 */

public class IccDynamicNumberModel extends EmvInputTagModelBase<MChipByteArray> {

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F4C");
    }

    /**
     * The default constructor
     */
    private IccDynamicNumberModel() {
    }

    /**
     * Gets a model builder
     *
     * @return IccDynamicNumberModel ModelBuilder
     */
    public static ModelBuilder<MChipByteArray> getBuilder() {
        return new ModelBuilder<MChipByteArray>() {
            @Override
            public EmvInputTagModelBase<MChipByteArray> newInstance() {
                return new IccDynamicNumberModel();
            }
        };
    }

    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        super.setValue(newValue);
        // The decoded value is the raw byte array itself; no conversion is done.
        super.setProtectedValue(newValue);
    }

    /**
     * Default function of the data model. Used to check if the model is set.
     */
    public boolean isEmpty() {
        // A null value, zero length or all-zero bytes all count as empty.
        if (mValue == null || mValue.getLength() == 0)
            return true;

        final byte[] zeroes = new byte[mValue.getLength()];
        return Arrays.equals(mValue.getBytes(), zeroes);
    }
}
