/*
 * Stores a currency tag and exposes the hex string of its raw bytes through getValue.
 */
package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * The type CurrencyCodeModel
 */
public class CurrencyCodeModel extends EmvInputTagModelBase<String> {

    public static MChipByteArray getTag() {
        return MChipByteArray.of("5F21");
    }

    /**
     * The default constructor
     */
    private CurrencyCodeModel() {
    }

    /**
     * Gets a model builder
     *
     * @return CurrencyCodeModel ModelBuilder
     */
    public static ModelBuilder<String> getBuilder() {
        // Each call gives a new instance whose value and raw value stay null until setValue runs.
        return new ModelBuilder<String>() {
            @Override
            public EmvInputTagModelBase<String> newInstance() {
                return new CurrencyCodeModel();
            }
        };
    }

    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        super.setValue(newValue);
        // The string comes from the same input whose copy was just stored as the raw value.
        super.setProtectedValue(newValue.toHexString());
    }
}
