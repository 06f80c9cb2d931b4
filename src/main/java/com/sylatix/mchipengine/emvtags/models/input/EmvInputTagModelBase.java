package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * Generic EMV Tag class
 *
 * @param <T> The generic type, according to the interested data
 */
public abstract class EmvInputTagModelBase<T> {

    /**
     * Decoded form of the tag, set by subclasses through setProtectedValue.
     */
    protected T mValue;
    /**
     * Raw bytes as last passed to setValue; null until then.
     */
    protected MChipByteArray mRawValue;

    /**
     * Gets the generic value of the data, after decoding the provided value
     */
    public T getValue() {
        return mValue;
    }

    /**
     * Sets the generic value of the data in the abstract model
     *
     * @param newValue The raw value of the data input, as a byte array
     * @throws InvalidInputException The exception that is thrown if the provided input is invalid
     */
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        // Subclasses call this before decoding, so getRawValue matches the input that getValue was
        // decoded from.
        mRawValue = MChipByteArray.of(newValue);
    }

    /**
     * Sets the protected generic data for the derived calls
     *
     * @param newValue The decoded data
     */
    protected void setProtectedValue(T newValue) {
        this.mValue = newValue;
    }

    /**
     * Public getter for the raw value. Necessary for exporting
     *
     * @return The raw data, before decoding
     */
    public MChipByteArray getRawValue() {
        return mRawValue;
    }

    @Override
    public String toString() {
        // Only the class name is printed, never the tag value.
        return getClass().getSimpleName();
    }
}
