package com.sylatix.mchipengine.apduprocessing;

import com.sylatix.mchipengine.processing.engine.ContactlessTransactionEngine;
import com.sylatix.mchipengine.transaction.BaseTransaction;

/**
 * Holds the transaction and engine handed to a command while it is processed.
 */
public final class ResponseContext {
    public BaseTransaction cardReader;
    public ContactlessTransactionEngine listener;

    /**
     * Both references are kept as given and stay public, so a command may read or replace them.
     * Null is not rejected.
     */
    public ResponseContext(final BaseTransaction cardReader,
                           final ContactlessTransactionEngine listener) {
        this.cardReader = cardReader;
        this.listener = listener;
    }
}
