package com.sylatix.mchipengine.walletinterface.walletexceptions;

/**
 * The card profile or the engine's inputs are not usable.
 */
public class InvalidProfileException extends Exception {

    public InvalidProfileException(String message) {
        super(message);
    }
}
