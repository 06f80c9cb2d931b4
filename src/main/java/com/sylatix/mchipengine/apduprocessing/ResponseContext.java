package com.sylatix.mchipengine.apduprocessing;

import com.sylatix.mchipengine.processing.engine.ContactlessTransactionEngine;
import com.sylatix.mchipengine.transaction.BaseTransaction;

/**
 * Holds the transaction and engine handed to a command while it is processed.
 */
public final class ResponseContext {
    public BaseTransaction transaction;
    public ContactlessTransactionEngine engine;

    /**
     * Both references are kept as given and stay public, so a command may read or replace them.
     * Null is not rejected.
     */
    public ResponseContext(final BaseTransaction transaction,
                           final ContactlessTransactionEngine engine) {
        this.transaction = transaction;
        this.engine = engine;
    }
}
