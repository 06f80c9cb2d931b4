/*
 * Keeps the merchant name and location tag as bytes with no decoding. getValue returns the array
 * passed to setValue, and getRawValue returns the one MChipByteArray.of builds from it.
 */
package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * The type MerchantNameAndLocationModel
 */

public class MerchantNameAndLocationModel extends EmvInputTagModelBase<MChipByteArray> {

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F4E");
    }

    /**
     * Instances made by the builder have null values until setValue runs.
     */
    private MerchantNameAndLocationModel() {
    }

    /**
     * Gets a model builder
     *
     * @return  ModelBuilder
     */
    public static ModelBuilder<MChipByteArray> getBuilder() {
        return new ModelBuilder<MChipByteArray>() {
            @Override
            public EmvInputTagModelBase<MChipByteArray> newInstance() {
                return new MerchantNameAndLocationModel();
            }
        };
    }

    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        super.setValue(newValue);
        super.setProtectedValue(newValue);
    }
}
