package com.sylatix.mchipengine.emvtags.exceptions;

/**
 * Exception when input is invalid
 */
public class InvalidInputException extends MchipEngineCheckedException {
    /**
     * Default constructor
     *
     * @param msg Error message
     */
    public InvalidInputException(String msg) {
        // Also the parent of NullInputException, so catching this type also catches null input.
        super(msg);
    }
}
