package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.Bcd;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * The type TerminalCountryCodeModel
 */

public class TerminalCountryCodeModel extends EmvInputTagModelBase<Long> {

    /**
     * Compared against the BCD-decoded value, i.e. raw bytes 0x08 0x40.
     */
    private static final long US_COUNTRY_CODE = 840L;

    private static final int LENGTH = 2;

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F1A");
    }

    private TerminalCountryCodeModel() {
        try {
            // Gives both raw and decoded values a starting state before any input is applied. A
            // thrown InvalidInputException is ignored here.
            setValue(MChipByteArray.get(LENGTH));
        } catch (InvalidInputException e) {
        }
    }

    /**
     * The public constructor
     *
     * @param value the country code to encode as BCD
     * @throws InvalidInputException Exception thrown for invalid country code
     */
    public TerminalCountryCodeModel(Character value) throws InvalidInputException {
        this();
        if (value != null) {
            super.setProtectedValue((long) value);
            // A value such as 840 packs to 0x08 0x40, filling both bytes.
            MChipByteArray valueBytes = MChipByteArray.of(Bcd.decimalToBcdPacked(value)).padLeading(LENGTH, (byte) 0);
            // Calls the base setValue, so the decoded value set above is kept rather than decoded
            // again.
            super.setValue(valueBytes);
        }
    }

    /**
     * Gets a model builder
     *
     * @return TerminalCountryCodeModel builder
     */
    public static ModelBuilder<Long> getBuilder() {
        return new ModelBuilder<Long>() {
            @Override
            public EmvInputTagModelBase<Long> newInstance() {
                return new TerminalCountryCodeModel();
            }
        };
    }

    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        super.setValue(newValue);
        // The raw bytes are stored first, then BCD-decoded into the Long value.
        super.setProtectedValue(Bcd.bcdToDecimal(newValue.getBytes()));
    }

    /**
     * Method that returns {@code true} if country code is US.
     * {@code false} otherwise.
     */
    public boolean isUSCountryCode() {
        // Unboxes mValue, so a null value throws here.
        return mValue == US_COUNTRY_CODE;
    }


    /**
     * Method that returns {@code true} if country code is empty.
     * {@code false} otherwise.
     */
    public boolean isEmptyCountryCode() {
        // True only when the decoded value is 0; unboxes mValue, so a null value throws.
        return mValue == 0;
    }
}
