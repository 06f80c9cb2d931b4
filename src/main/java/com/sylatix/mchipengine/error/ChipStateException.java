/*
 * Final checked ChipException that only passes its message on to the parent.
 */
package com.sylatix.mchipengine.error;

public final class ChipStateException extends ChipException {
    public ChipStateException(String message) {
        super(message);
    }
}
