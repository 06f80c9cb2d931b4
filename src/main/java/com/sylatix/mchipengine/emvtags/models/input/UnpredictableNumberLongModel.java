package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * Represents the Unpredictable Number (9F6A) tag, kept as a long value.
 */
public class UnpredictableNumberLongModel extends EmvInputTagModelBase<Long> {
    /**
     * Get the EMV tag number
     *
     * @return EMV tag number
     */
    static public MChipByteArray getTag() {
        return MChipByteArray.of("9F6A");
    }

    /**
     * Constructor
     * Private; instances are created through the builder.
     */
    private UnpredictableNumberLongModel() {
        try {
            // Starts at four zero bytes, so the protected long is whatever longFromByteArray gives
            // for four zero bytes.
            setValue(MChipByteArray.get(4));
        } catch (InvalidInputException e) {
        }
    }

    /**
     * This model has no public constructor, so the builder is the only way to create it.
     */
    public static ModelBuilder<Long> getBuilder() {
        return new ModelBuilder<Long>() {
            @Override
            public EmvInputTagModelBase<Long> newInstance() {
                return new UnpredictableNumberLongModel();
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
        super.setValue(newValue);
        // The protected value is a long derived from the raw bytes. newValue must be non-null,
        // because getBytes is called on it.
        super.setProtectedValue(( ByteUtils.longFromByteArray(newValue.getBytes()) ));
    }
}
