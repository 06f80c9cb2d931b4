package com.sylatix.mchipengine.apduprocessing;

import com.sylatix.mchipengine.emvtags.EmvOutputTagManager;
import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.NullInputException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

/**
 * A class to hold the common data and methods for a Response APDU
 */
public class ResponseApdu {

    /**
     * The array holding the bytes of the Response APDU
     */
    private MChipByteArray mData;

    /**
     * mData stays null until setStatusOnly or setValue runs. getBytes, getStatus or toRawString
     * called before that would throw NullPointerException.
     */
    protected ResponseApdu() {
        // use this constructor with setters if you need to build your Response APDU on a later stage, avoid exposing this one
    }

    public ResponseApdu(char statusWord) {
        // Construct with status word only
        mData = MChipByteArray.of(statusWord);
    }

    protected void setStatusOnly(char statusWord) {
        // Set only Status Word
        mData = MChipByteArray.of(statusWord);
    }

    protected void setValue(TlvObject value, int outputDataLength, char statusWord) throws InvalidLengthException, NullInputException {
        if (value == null) {
            throw new NullInputException("Null input: tlvObject");
        }
        setValue(value.getBytes(), outputDataLength, statusWord);
    }

    protected void setValue(MChipByteArray value, int outputDataLength, char statusWord) throws NullInputException {
        if (value == null) {
            throw new NullInputException("Null input: data");
        }

        // assign and append response status
        this.mData = value;
        // The caller's MChipByteArray becomes this response's buffer, and the status word is
        // appended at its end.
        this.mData.appendChar(statusWord);
    }

    public void build(EmvOutputTagManager tagManager) throws MChipEngineException {
        // no-op by default; subclasses with TLV output override it
    }

    /**
     * Method to get Response APDU array of bytes
     *
     * @return the result byte array
     */
    public byte[] getBytes() {
        return mData.getBytes();
    }

    /**
     * Method to get the APDU resulting status
     *
     * @return the resulting status
     */
    public char getStatus() {
        // Reads the status word from the last two bytes. Every constructor and setter above places
        // the status word there.
        return ByteUtils.twoBytesToChar(mData.getByte(mData.getLength() - 2), mData.getByte(mData.getLength() - 1));
    }

    public String toRawString() {
        // The hex dump goes only to the debug log. The returned string is a fixed label.
        MChipLoggerInstance.getInstance().d("R-APDU: %s", mData.toHexString());
        return "ResponseApdu";
    }
}
