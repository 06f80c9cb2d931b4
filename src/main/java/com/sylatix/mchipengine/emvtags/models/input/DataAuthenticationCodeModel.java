package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.Arrays;

/**
 * The type DataAuthenticationCodeModel
 */

public class DataAuthenticationCodeModel extends EmvInputTagModelBase<MChipByteArray> {

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F45");
    }

    /**
     * The default constructor
     */
    private DataAuthenticationCodeModel() {
    }

    /**
     * Gets a model builder
     *
     * @return DataAuthenticationCodeModel ModelBuilder
     */
    public static ModelBuilder<MChipByteArray> getBuilder() {
        return new ModelBuilder<MChipByteArray>() {
            @Override
            public EmvInputTagModelBase<MChipByteArray> newInstance() {
                return new DataAuthenticationCodeModel();
            }
        };
    }

    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        super.setValue(newValue);
        super.setProtectedValue(newValue);
    }

    /**
     * Default function of the data model. Used to check if the model is set.
     */
    public boolean isEmpty() {
        // A null value, zero length or all-zero bytes all count as empty.
        if (mValue == null || mValue.getLength() == 0) {
            return true;
        }

        final byte[] zeroes = new byte[mValue.getLength()];
        return Arrays.equals(mValue.getBytes(), zeroes);
    }
}
