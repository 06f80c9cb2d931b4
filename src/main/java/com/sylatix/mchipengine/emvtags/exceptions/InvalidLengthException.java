package com.sylatix.mchipengine.emvtags.exceptions;

/**
 * Exception when input is of invalid length
 */
public class InvalidLengthException extends MchipEngineCheckedException {
    /**
     * Default constructor
     *
     * @param msg Error message
     */
    public InvalidLengthException(String msg) {
        // Subclass of MchipEngineCheckedException, so one catch of that parent also covers length
        // errors.
        super(msg);
    }
}
