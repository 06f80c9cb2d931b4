/*
 * Final subtype of ChipDataException, so catching data errors also catches this one.
 */
package com.sylatix.mchipengine.error;

public final class ChipLengthException extends ChipDataException {
    public ChipLengthException(String message) {
        super(message);
    }
}
