package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TerminalType;

/**
 * Represents the Terminal Type (9F35).
 * This is a single-byte numeric field describing the characteristics of the terminal.
 */
public class TerminalTypeModel extends EmvInputTagModelBase<Byte> {
    /**
     * Get the EMV tag number
     *
     * @return EMV tag number
     */
    static public MChipByteArray getTag() {
        return MChipByteArray.of("9F35");
    }

    /**
     * Constructor. The default value is "00"
     */
    private TerminalTypeModel() {
        // Passing null takes the null branch of setValue, so a new instance starts at 0x00, which
        // getType maps to UNKNOWN.
        try {
            setValue(null);
        } catch (InvalidInputException e) {
        }
    }


    /**
     * The builder always goes through the private constructor, so every built instance starts at
     * 0x00 before any value is set.
     */
    public static ModelBuilder<Byte> getBuilder() {
        return new ModelBuilder<Byte>() {
            @Override
            public EmvInputTagModelBase<Byte> newInstance() {
                return new TerminalTypeModel();
            }
        };
    }

    /**
     * Set the Terminal Type byte array. A null or empty array sets the value to "00".
     *
     * @param newValue the Terminal Type byte array
     * @throws InvalidInputException if the base model rejects the value
     */
    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        // A null or empty input is stored as a single zero byte in both the raw and the protected
        // value. The protected value is therefore never null.
        if (newValue == null || newValue.getLength() == 0) {
            super.setValue(MChipByteArray.of((byte)0));
            super.setProtectedValue((byte) 0);
        } else {
            // Only the first byte becomes the protected value. For example, 22 01 gives 0x22, and
            // the extra byte stays only in the raw value.
            super.setValue(newValue);
            super.setProtectedValue(newValue.getByte(0));
        }
    }

    /**
     * Return the type of this terminal
     *
     * @return the type of this terminal
     */
    public TerminalType getType() {
        // The high digit gives the operator: 1 is bank, 2 is merchant, 3 is cardholder-operated.
        // The low digit gives the mode: 1 to 3 are attended and 4 to 6 unattended, each as online,
        // offline/online and offline. Cardholder-operated codes use only 4 to 6. Every other byte,
        // including the default 0x00, maps to UNKNOWN. For example, 0x22 gives
        // MERCHANT_ATTENDED_OFFLINE_ONLINE.
        TerminalType type;
        switch (getValue()) {
            case (byte) 0x11:
                type = TerminalType.BANK_ATTENDED_ONLINE;
                break;
            case (byte) 0x12:
                type = TerminalType.BANK_ATTENDED_OFFLINE_ONLINE;
                break;
            case (byte) 0x13:
                type = TerminalType.BANK_ATTENDED_OFFLINE;
                break;
            case (byte) 0x14:
                type = TerminalType.BANK_UNATTENDED_ONLINE;
                break;
            case (byte) 0x15:
                type = TerminalType.BANK_UNATTENDED_OFFLINE_ONLINE;
                break;
            case (byte) 0x16:
                type = TerminalType.BANK_UNATTENDED_OFFLINE;
                break;
            case (byte) 0x21:
                type = TerminalType.MERCHANT_ATTENDED_ONLINE;
                break;
            case (byte) 0x22:
                type = TerminalType.MERCHANT_ATTENDED_OFFLINE_ONLINE;
                break;
            case (byte) 0x23:
                type = TerminalType.MERCHANT_ATTENDED_OFFLINE;
                break;
            case (byte) 0x24:
                type = TerminalType.MERCHANT_UNATTENDED_ONLINE;
                break;
            case (byte) 0x25:
                type = TerminalType.MERCHANT_UNATTENDED_OFFLINE_ONLINE;
                break;
            case (byte) 0x26:
                type = TerminalType.MERCHANT_UNATTENDED_OFFLINE;
                break;
            case (byte) 0x34:
                type = TerminalType.CARDHOLDER_OPERATED_ONLINE;
                break;
            case (byte) 0x35:
                type = TerminalType.CARDHOLDER_OPERATED_OFFLINE_ONLINE;
                break;
            case (byte) 0x36:
                type = TerminalType.CARDHOLDER_OPERATED_OFFLINE;
                break;
            default:
                type = TerminalType.UNKNOWN;
                break;
        }
        return type;
    }

    /**
     * Check if the terminal is offline
     * @return true of the terminal is offline
     */
    public boolean isTerminalOffline() {
        // Only offline-only types return true. Offline/online types and UNKNOWN return false. For
        // example, 0x23 gives true and 0x22 gives false.
        TerminalType terminalType = getType();
        return terminalType == TerminalType.BANK_ATTENDED_OFFLINE ||
                terminalType == TerminalType.BANK_UNATTENDED_OFFLINE ||
                terminalType == TerminalType.MERCHANT_ATTENDED_OFFLINE ||
                terminalType == TerminalType.MERCHANT_UNATTENDED_OFFLINE ||
                terminalType == TerminalType.CARDHOLDER_OPERATED_OFFLINE;
    }
}
