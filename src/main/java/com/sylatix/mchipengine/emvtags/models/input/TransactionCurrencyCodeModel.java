package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.Bcd;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * Represents the Transaction Currency Code (5F2A).
 * Indicates the currency code of the transaction according to ISO 4217.
 * Two-byte BCD value.
 */
public class TransactionCurrencyCodeModel extends EmvInputTagModelBase<String> {
    /**
     * Length of the tag value
     */
    private static final int LENGTH = 2;

    /**
     * Get the EMV tag number
     *
     * @return EMV tag number
     */
    static public MChipByteArray getTag() {
        return MChipByteArray.of("5F2A");
    }

    /**
     * Constructor
     * Private; instances are created through the builder or the public constructor.
     */
    private TransactionCurrencyCodeModel() {
        // Starts at two zero bytes, so the protected value is the hex string of 00 00.
        try {
            setValue(MChipByteArray.get(LENGTH));
        } catch (InvalidInputException e) {
        }
    }

    /**
     * A null value keeps the two-zero-byte default. Otherwise the char is converted to packed BCD
     * and left-padded with zero bytes to two bytes.
     */
    public TransactionCurrencyCodeModel(Character value) throws InvalidInputException {
       this();
       if(value != null) {
            MChipByteArray valueBytes = MChipByteArray.of(Bcd.decimalToBcdPacked(value.charValue()));
            valueBytes = valueBytes.padLeading(LENGTH, (byte)0);
            // The protected hex string is set before the raw bytes, so both describe the same
            // padded value.
            super.setProtectedValue(valueBytes.toHexString());
            super.setValue(valueBytes);
       }
    }


    public static ModelBuilder<String> getBuilder() {
        return new ModelBuilder<String>() {
            @Override
            public EmvInputTagModelBase<String> newInstance() {
                return new TransactionCurrencyCodeModel();
            }
        };
    }

    /**
     * Set the Transaction Currency Code byte array
     *
     * @param newValue the Transaction Currency Code byte array
     * @throws InvalidInputException if the base model rejects the value
     */
    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        // The protected value is the hex string of the raw bytes. newValue must be non-null,
        // because toHexString is called on it.
        super.setValue(newValue);
        super.setProtectedValue(newValue.toHexString());
    }
}
