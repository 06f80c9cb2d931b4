/*
 * Checked ChipException whose only constructor always passes an empty message.
 */
package com.sylatix.mchipengine.error;

public final class ChipEmptyException extends ChipException {
    public ChipEmptyException() {
        super("");
    }
}
