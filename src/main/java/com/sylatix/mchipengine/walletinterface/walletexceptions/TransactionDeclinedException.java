package com.sylatix.mchipengine.walletinterface.walletexceptions;

/**
 * A remote (DSRP) transaction was declined.
 */
public class TransactionDeclinedException extends Exception {

    public TransactionDeclinedException(String message) {
        super(message);
    }
}
