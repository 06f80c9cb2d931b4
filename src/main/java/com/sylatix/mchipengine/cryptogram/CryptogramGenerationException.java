/*
 * Checked exception with a message, thrown by the cryptogram builders on invalid input.
 */
package com.sylatix.mchipengine.cryptogram;

public class CryptogramGenerationException extends Exception {
    public CryptogramGenerationException(String msg) {
        super(msg);
    }
}
