package com.sylatix.mchipengine.emvtags.exceptions;

/**
 * Exception that model is not found
 */
public class ModelNotFoundException extends MchipEngineCheckedException {
    /**
     * Default constructor
     */
    public ModelNotFoundException() {
        // Takes no detail; getMessage returns "" rather than null.
        super("");
    }
}
