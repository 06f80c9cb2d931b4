package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.Arrays;

/**
 * Represents the Terminal Verification Results (95) tag.
 * This field is a bit mask representing the different test that can occur during the transaction processing.
 * It is used to carry terminal-specific information to the card, combined with information received from the card, to process the transaction.
 */
public class TerminalVerificationResultsModel extends EmvInputTagModelBase<MChipByteArray> {

    /**
     * Default length of the tag value
     */
    private static final int LENGTH = 5;

    /**
     * Get the EMV tag number
     *
     * @return EMV tag number
     */
    static public MChipByteArray getTag() {
        return MChipByteArray.of("95");
    }

    /**
     * Constructor
     * Initialises the value with 5 zero bytes.
     */
    public TerminalVerificationResultsModel() {
        // Starts with five zero bytes, so isEmpty returns true until a real value is set.
        try {
            setValue(MChipByteArray.get(LENGTH));
        } catch (InvalidInputException e) {
        }
    }


    /**
     * Unlike the sibling models, the builder uses the public constructor, so built instances also
     * start at five zero bytes.
     */
    public static ModelBuilder<MChipByteArray> getBuilder() {
        return new ModelBuilder<MChipByteArray>() {
            @Override
            public EmvInputTagModelBase<MChipByteArray> newInstance() {
                return new TerminalVerificationResultsModel();
            }
        };
    }

    /**
     * Set the Terminal Verification Results byte array
     *
     * @param newValue the Terminal Verification Results byte array
     * @throws InvalidInputException if the base model rejects the value
     */
    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        // The length is not checked here. Values of any length go to both the raw value and the
        // protected value unchanged.
        super.setValue(newValue);
        super.setProtectedValue(newValue);
    }

    /**
     * Check if the tag is empty
     * @return boolean
     */
    public boolean isEmpty() {
        // A missing value or a zero-length value counts as empty.
        if(mValue == null || mValue.getLength() == 0) {
            return true;
        }

        // An all-zero value, such as the constructor default, also counts as empty.
        byte[] emptyArray = new byte[mValue.getLength()];
        return Arrays.equals(mValue.getBytes(), emptyArray);
    }

}
