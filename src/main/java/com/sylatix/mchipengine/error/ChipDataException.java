/*
 * Reports a problem in chip data as a checked ChipException with the given message.
 */
package com.sylatix.mchipengine.error;

public class ChipDataException extends ChipException {
    public ChipDataException(String message) {
        super(message);
    }
}
