package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.Arrays;

/**
 * Represents the Terminal Risk Management Data (9F1D) tag.
 * This field is a bit mask representing the different risk management supported by the terminal and the result of the risk management.
 * It is used to carry terminal risk management information used to process the transaction
 */
public class TerminalRiskManagementDataModel extends EmvInputTagModelBase<MChipByteArray> {

    /**
     * Get the EMV tag number
     *
     * @return EMV tag number
     */
    static public MChipByteArray getTag() {
        return MChipByteArray.of("9F1D");
    }

    /**
     * Constructor
     * Private; instances are created through the builder.
     */
    private TerminalRiskManagementDataModel() {
    }


    /**
     * Each builder call returns a new factory whose newInstance creates a fresh model. This
     * constructor sets no value, so mValue stays unset until setValue is called.
     */
    public static ModelBuilder<MChipByteArray> getBuilder() {
        return new ModelBuilder<MChipByteArray>() {
            @Override
            public EmvInputTagModelBase<MChipByteArray> newInstance() {
                return new TerminalRiskManagementDataModel();
            }
        };
    }

    /**
     * Set the Terminal Risk Management Data byte array
     *
     * @param newValue the Terminal Risk Management Data byte array
     * @throws InvalidInputException if the base model rejects the value
     */
    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        // The raw value and the protected value are both taken from the same argument.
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

        // A value made only of zero bytes also counts as empty, whatever its length.
        byte[] emptyArray = new byte[mValue.getLength()];
        return Arrays.equals(mValue.getBytes(), emptyArray);
    }


    /**
     * Return true if this tag is supported by the terminal else false
     * If this tag is empty, it mean that it is not supported
     * @return return the boolean value of supported by the terminal
     */
    public final boolean isSupportedByTheTerminal() {
        // Only a value of exactly eight zero bytes reads as not supported. A zero value of any
        // other length reads as supported. mValue must already be set, because it is used without
        // a null check.
        byte[] emptyArray = new byte[8];
        return (!Arrays.equals(mValue.getBytes(), emptyArray));
    }

    /**
     * To test if the Cd_Cvm Mode is used by the terminal
     * @return the boolean value in relation with cdCvm
     */
    public final boolean isCdCvmSupported(){
        // Tests bit 0x04 of the first byte and needs at least one byte. For example, 0x6C & 0x04 =
        // 0x04 gives true, and 0x68 & 0x04 = 0x00 gives false.
        byte cdCvmByte = mValue.getByte(0);
        cdCvmByte = (byte) (cdCvmByte & 0x04);
        return cdCvmByte == 0x04;
    }

}
