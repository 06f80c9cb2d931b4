package com.sylatix.mchipengine.apduprocessing;

import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.WipeUtils;
import com.sylatix.mchipengine.utils.Wipeable;

/**
 * An abstract class to parse various Command APDU types.
 * The Lc field is parsed in this class but may change the meaning depending on the inherited type
 * of the command
 */
public abstract class CommandApdu implements Wipeable {

    /**
     * The array holding the bytes of the Command APDU
     */
    private final byte[] mValue;

    /**
     * Local reference to the Logger
     */
    protected MChipLogger mLogger;

    /**
     * Command APDU constructor
     *
     * @param value the Command APDU
     * @throws MChipContactlessTransactionErrorException in case the value param is "null" or
     *         shorter than 4 bytes
     */
    public CommandApdu(final byte[] value) throws MChipContactlessTransactionErrorException {
        // Four bytes is the shortest array accepted. Null or shorter input is reported as
        // CLASS_NOT_SUPPORTED, which ResponseApduFactory.forReasonCode turns into status word
        // 6E00.
        if (value == null || value.length < 4) {
            throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.CLASS_NOT_SUPPORTED);
        }

        // The caller's array is kept by reference, not copied, so wipe() also clears the array
        // that was passed in.
        mValue = value;
        this.mLogger = MChipLoggerInstance.getInstance();
        // parse() runs inside this constructor, before any subclass field initializers. An
        // override may rely on mValue and mLogger, which are set just above, but not on its own
        // fields.
        parse();
    }

    /**
     * Command APDU constructor for the handlers that report errors with {@link ErrorCode}
     *
     * @param value the Command APDU
     * @param onBad the error code reported when the value param is "null" or shorter than 4 bytes
     * @throws EngineErrorException carrying onBad in case the value param is "null" or shorter
     *         than 4 bytes
     */
    protected CommandApdu(final byte[] value, final ErrorCode onBad) throws EngineErrorException {
        // Same checks and set-up as the constructor above; only the exception type differs.
        if (value == null || value.length < 4) {
            throw new EngineErrorException(onBad);
        }

        mValue = value;
        this.mLogger = MChipLoggerInstance.getInstance();
        parse();
    }

    /**
     * Method to parse the Command APDU as per specified by the subclasses
     */
    protected abstract void parse();

    /**
     * Method to get the CLA from the Command APDU
     *
     * @return the CLA value
     */
    public final byte getCla() {
        return mValue[Iso7816.CLA_OFFSET];
    }

    /**
     * Method to get the INS from the Command APDU
     *
     * @return the INS value
     */
    public final byte getIns() {
        return mValue[Iso7816.INS_OFFSET];
    }

    /**
     * Method to get the P1 from the Command APDU
     *
     * @return the P1 value
     */
    public final byte getP1() {
        return mValue[Iso7816.P1_OFFSET];
    }

    /**
     * Method to get the P2 from the Command APDU
     *
     * @return the P2 value
     */
    public final byte getP2() {
        return mValue[Iso7816.P2_OFFSET];
    }

    /**
     * Method to get the Lc from the Command APDU (Note: Lc may have different meaning for
     * certain Command APDU types)
     *
     * @return the Lc value
     */
    public final byte getLc() {
        // A four-byte APDU has no Lc byte, which reads as 0.
        return mValue.length > 4 ? mValue[4] : 0;
    }

    /**
     * Method to get the Le from the Command APDU (Note: Le may have different meaning for
     * certain Command APDU types
     *
     * @return the Le value
     */
    public final byte getLe() {
        // Le is always taken as the last byte. For a five-byte APDU this is the same byte as Lc.
        return mValue[mValue.length - 1];
    }

    /**
     * Method to get length of the Command APDU
     *
     * @return the result value
     */
    public final int getLength() {
        return (mValue.length);
    }

    /**
     * Method to get the data C from the Command APDU (commonly the data after the Lc byte,
     * but it may have different meanings depending on the Command APDU type)
     *
     * @return the data C value
     */
    public byte[] getDataC() {

        // The data length is capped at the bytes actually present after the Lc byte. For example,
        // an 8-byte APDU with Lc=0x10 yields 3 bytes. Masking with 0xFF makes Lc values 0x80-0xFF
        // count as 128-255 rather than negative.
        final int available = Math.max(0, mValue.length - 5);
        int length = mValue.length > 4 ? Math.min(getLc() & 0xFF, available) : 0;
        byte[] result = new byte[length];
        System.arraycopy(mValue, 5, result, 0, length);
        return result;
    }

    @Override
    public void wipe() {
        // Wipe original array
        WipeUtils.wipe(mValue);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The raw bytes go only to the debug log. The returned string is a fixed label.
        sb.append("[Raw=").append(MChipByteArray.of(mValue).toHexString());
        sb.append("\n");
        sb.append(String.format("P1=%02X, P2=%02X, Lc=%02X", getP1(), getP2(), getLc()));
        sb.append("]");

        // debug log
        mLogger.d("C-APDU: %s", sb.toString());

        return "CommandApdu";
    }
}
