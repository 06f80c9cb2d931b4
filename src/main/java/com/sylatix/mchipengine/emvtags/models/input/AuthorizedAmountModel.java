/*
 * Holds the authorized-amount tag both as raw bytes and as a decoded long. The public constructor
 * packs a long into six BCD bytes. Instances made by the builder start from a default and are
 * filled later through setValue, which decodes BCD bytes back to a long, so both paths leave raw
 * and decoded forms matching.
 */
package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.Bcd;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * The type AuthorizedAmountModel
 */

public class AuthorizedAmountModel extends EmvInputTagModelBase<Long> {

    private static final int LENGTH = 6;

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F02");
    }

    /**
     * The default empty constructor
     */
    private AuthorizedAmountModel() {
        // Sets a LENGTH-byte default before any caller input, so getValue is not null on a bare
        // instance.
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
    public AuthorizedAmountModel(Long value) throws InvalidInputException {
        this();
        // With null input the default from the private constructor stays.
        if (value != null) {
            super.setProtectedValue(value);
            MChipByteArray valueBytes = MChipByteArray.of(Bcd.decimalToBcdPacked(value.longValue())).padLeading(LENGTH, (byte) 0);
            // The base setValue is used here so the bytes are not decoded again; for 500 the
            // packed bytes 05 00 become 00 00 00 00 05 00.
            super.setValue(valueBytes);
        }
    }

    /**
     * Gets a model builder
     *
     * @return AuthorizedAmountModel ModelBuilder
     */
    public static ModelBuilder<Long> getBuilder() {
        return new ModelBuilder<Long>() {
            @Override
            public EmvInputTagModelBase<Long> newInstance() {
                return new AuthorizedAmountModel();
            }
        };
    }

    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        super.setValue(newValue);
        // Decoding follows storing, so the long always mirrors the raw bytes just passed in.
        super.setProtectedValue(Bcd.bcdToDecimal(newValue.getBytes()));
    }
}
