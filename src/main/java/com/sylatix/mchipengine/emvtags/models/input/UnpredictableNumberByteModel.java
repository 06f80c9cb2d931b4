package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.Arrays;

/**
 * Represents the Unpredictable Number (9F37) tag, kept as a byte array.
 */
public class UnpredictableNumberByteModel extends EmvInputTagModelBase<MChipByteArray> {

    /**
     * Get the EMV tag number
     *
     * @return EMV tag number
     */
    static public MChipByteArray getTag() {
        return MChipByteArray.of("9F37");
    }

    /**
     * Constructor
     * Private; instances are created through the builder or the public constructor.
     */
    private UnpredictableNumberByteModel() {
        // Starts at four zero bytes, so isEmpty returns true until a number is set.
        try {
            setValue(MChipByteArray.get(4));
        } catch (InvalidInputException e) {
        }
    }

    /**
     * A null value keeps the four-zero-byte default. Otherwise the bytes converted from the
     * integer replace both the raw value and the protected value.
     */
    public UnpredictableNumberByteModel(Integer value) throws InvalidInputException {
        this();
        if(value != null) {
            MChipByteArray valueBytes = MChipByteArray.of(ByteUtils.intToByteArray(value));
            super.setProtectedValue(valueBytes);
            super.setValue(valueBytes);
        }
    }


    public static ModelBuilder<MChipByteArray> getBuilder() {
        return new ModelBuilder<MChipByteArray>() {
            @Override
            public EmvInputTagModelBase<MChipByteArray> newInstance() {
                return new UnpredictableNumberByteModel();
            }
        };
    }

    /**
     * Set the Unpredictable Number byte array
     *
     * @param newValue the Unpredictable Number byte array
     * @throws InvalidInputException if the base model rejects the value
     */
    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        // The raw value and the protected value are both taken from the same argument, and the
        // length is not checked.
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

        // An all-zero value, such as the constructor default, also counts as empty. A real
        // unpredictable number of zero would therefore also read as empty.
        byte[] emptyArray = new byte[mValue.getLength()];
        return Arrays.equals(mValue.getBytes(), emptyArray);
    }

}
