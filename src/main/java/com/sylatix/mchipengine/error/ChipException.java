/*
 * Root checked exception of these types; it hands its message straight to Exception.
 */
package com.sylatix.mchipengine.error;

public class ChipException extends Exception {
    public ChipException(String message) {
        super(message);
    }
}
