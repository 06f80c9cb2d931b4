/*
 * Holds the other-amount tag as raw bytes and a decoded long, and keeps the two in step. An
 * instance comes either from the public constructor, which packs a long into six BCD bytes, or
 * from the builder, whose bare instance is filled later through setValue, which decodes BCD bytes
 * back to a long.
 */
package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.Bcd;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * The type AmountOtherModel
 */

public class AmountOtherModel extends EmvInputTagModelBase<Long> {

    private static final int LENGTH = 6;

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F03");
    }

    /**
     * Default empty private constructor
     */
    private AmountOtherModel() {
        // Gives each instance a LENGTH-byte raw value and its decoded long before any input
        // arrives.
        try {
            setValue(MChipByteArray.get(LENGTH));
        } catch (InvalidInputException e) {
        }
    }

    /**
     * The public constructor
     *
     * @param value long representation of bcd decoded amount
     * @throws InvalidInputException Exception thrown for invalid amount
     */
    public AmountOtherModel(Long value) throws InvalidInputException {
        this();
        // A null value leaves that default in place.
        if (value != null) {
            super.setProtectedValue(value);
            // Calling super.setValue stores the raw bytes only, so the given long is kept rather
            // than decoded again; e.g. 1234 packs to 12 34 and is padded to 00 00 00 00 12 34.
            MChipByteArray valueBytes = MChipByteArray.of(Bcd.decimalToBcdPacked(value.longValue())).padLeading(LENGTH, (byte) 0);
            super.setValue(valueBytes);
        }
    }

    /**
     * Gets a model builder
     *
     * @return AmountOtherModel ModelBuilder
     */
    public static ModelBuilder<Long> getBuilder() {
        return new ModelBuilder<Long>() {
            @Override
            public EmvInputTagModelBase<Long> newInstance() {
                return new AmountOtherModel();
            }
        };
    }

    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        super.setValue(newValue);
        // The raw value is set first, then the same bytes are decoded, so getValue and getRawValue
        // agree after each call.
        super.setProtectedValue(Bcd.bcdToDecimal(newValue.getBytes()));
    }
}
