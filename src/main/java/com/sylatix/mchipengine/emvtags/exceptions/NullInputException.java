package com.sylatix.mchipengine.emvtags.exceptions;

/**
 * Exception when provided input is Null which is not allowed
 */
public class NullInputException extends InvalidInputException {
    /**
     * Subclass of InvalidInputException, so existing catches of that type also handle null input.
     */
    public NullInputException(String msg) {
        super(msg);
    }
}
