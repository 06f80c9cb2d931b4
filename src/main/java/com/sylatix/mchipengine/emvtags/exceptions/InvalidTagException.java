package com.sylatix.mchipengine.emvtags.exceptions;

/**
 * Exception for invalid tag
 */
public class InvalidTagException extends MchipEngineCheckedException {
    /**
     * Exception constructor
     *
     * @param msg Error message
     */
    public InvalidTagException(String msg) {
        // The message is passed through unchanged to getMessage.
        super(msg);
    }

    /**
     * Default constructor
     */
    public InvalidTagException() {
        // The message is an empty string, so getMessage returns "" rather than null.
        super("");
    }
}
