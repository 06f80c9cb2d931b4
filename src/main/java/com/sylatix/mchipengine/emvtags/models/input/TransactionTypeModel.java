package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * Represents the Transaction Type (9C) tag.
 * Indicates the type of financial transaction, represented by the first two digits of ISO 8583:1987 Processing Code.
 */
public class TransactionTypeModel extends EmvInputTagModelBase<Byte> {
    /**
     * Get the EMV tag number
     *
     * @return EMV tag number
     */
    static public MChipByteArray getTag() {
        return MChipByteArray.of("9C");
    }

    /**
     * Constructor
     * Private; instances are created through the builder or the public constructor.
     */
    private TransactionTypeModel() {
        // Starts as a single zero byte, so the protected value is 0x00.
        try {
            setValue(MChipByteArray.get(1));
        } catch (InvalidInputException e) {
        }
    }

    /**
     * A null value keeps the 0x00 default. Otherwise the byte is stored as the protected value and
     * as a one-byte raw value.
     */
    public TransactionTypeModel(Byte value) throws InvalidInputException {
        this();
        if(value != null) {
            super.setProtectedValue(value);
            super.setValue(MChipByteArray.of(value.byteValue()));
        }
    }


    public static ModelBuilder<Byte> getBuilder() {
        return new ModelBuilder<Byte>() {
            @Override
            public EmvInputTagModelBase<Byte> newInstance() {
                return new TransactionTypeModel();
            }
        };
    }

    /**
     * Set the Transaction Type byte array
     *
     * @param newValue the Transaction Type byte array
     * @throws InvalidInputException if the base model rejects the value
     */
    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        // The raw value is stored as given. The protected value is its first byte, for example 20
        // gives 0x20, or null when the input is null or empty. Unlike TerminalTypeModel, no 0x00
        // is substituted.
        super.setValue(newValue);
        super.setProtectedValue(( newValue == null || newValue.getLength() == 0 ? null : newValue.getByte(0)));
    }
}
