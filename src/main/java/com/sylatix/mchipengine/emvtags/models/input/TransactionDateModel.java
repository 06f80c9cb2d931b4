package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipDate;

import java.util.Arrays;

/**
 * Represents the Transaction Date (9A).
 * Local date of the terminal when the purchase or cash disbursement transaction occurs
 */
public class TransactionDateModel extends EmvInputTagModelBase<MChipByteArray> {
    /**
     * Default length of the tag value
     */
    private static final int LENGTH = 3;

    /**
     * Get the EMV tag number
     *
     * @return EMV tag number
     */
    static public MChipByteArray getTag() {
        return MChipByteArray.of("9A");
    }

    /**
     * Constructor
     * Private; instances are created through the builder or the public constructor.
     */
    private TransactionDateModel() {
        // Starts at three zero bytes, so isEmpty returns true until a date is set.
        try {
            setValue(MChipByteArray.get(LENGTH));
        } catch (InvalidInputException e) {
        }
    }

    /**
     * A null date keeps the three-zero-byte default. Otherwise the bytes converted from the date
     * replace both the raw value and the protected value.
     */
    public TransactionDateModel(MChipDate value) throws InvalidInputException {
        this();
        if(value != null) {
            MChipByteArray valueBytes = ByteUtils.mcmDateToBytes(value);
            super.setProtectedValue(valueBytes);
            super.setValue(valueBytes);
        }
    }


    public static ModelBuilder<MChipByteArray> getBuilder() {
        return new ModelBuilder<MChipByteArray>() {
            @Override
            public EmvInputTagModelBase<MChipByteArray> newInstance() {
                return new TransactionDateModel();
            }
        };
    }

    /**
     * Set the Transaction Date byte array
     *
     * @param newValue the Transaction Date byte array
     * @throws InvalidInputException if the base model rejects the value
     */
    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        // The raw value and the protected value are both taken from the same argument. The length
        // is not checked here.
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
