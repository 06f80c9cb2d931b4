/*
 * Final checked ChipException; the no-argument constructor gives an empty message, the other
 * passes one through.
 */
package com.sylatix.mchipengine.error;

public final class ChipValueException extends ChipException {
    public ChipValueException(String message) {
        super(message);
    }

    public ChipValueException() {
        super("");
    }
}
