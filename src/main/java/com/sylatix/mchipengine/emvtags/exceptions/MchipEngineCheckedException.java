package com.sylatix.mchipengine.emvtags.exceptions;

/**
 * Checked Exception for ME. The parent for all other exceptions
 */

public class MchipEngineCheckedException extends Exception {
    /**
     * Constructor with a description of the error
     *
     * @param reason Error message
     */
    public MchipEngineCheckedException(String reason) {
        // Parent of every engine exception here. Being checked, each throw must be declared or
        // caught by the caller.
        super(reason);
    }
}
