package com.sylatix.mchipengine.apduprocessing;

import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.transactionmanagement.engine.ContactlessTransactionEngine;

/**
 * The command context is used to provide any command handler with access to support classes such
 * as the TransactionContext so that the command does not need to know any details of where the
 * data it requires is actually stored. This becomes especially important as we need to be able to
 * handle more than one transaction type, each of which may store its data in a different location
 */
public class CommandContext {

    /**
     * Holds a reference to the TransactionContext which is used to access any variables of
     * the current TransactionContext
     */
    private TransactionContext mTransactionContext;

    /**
     * Holds a reference to the ContactlessTransactionEngine
     * Used to access any general support functions that the Contactless Transaction Engine provides
     */
    private ContactlessTransactionEngine mContactlessTransactionEngine;

    /**
     * Constructor
     *
     * @param transactionContext holds a reference back to the TransactionContext which is used to
     *                           access any variables of the current TransactionContext
     * @param contactlessTransactionEngine provides access to common functions the Contactless
     *                                     Transaction Engine provides
     */
    public CommandContext(TransactionContext transactionContext, ContactlessTransactionEngine contactlessTransactionEngine) {
        // Both references are stored as passed, with no null check and no copy. Every handler
        // given this context therefore works on the same transaction state.
        this.mTransactionContext = transactionContext;
        this.mContactlessTransactionEngine = contactlessTransactionEngine;
    }

    /**
     * Getter to return the Transaction Context
     *
     * @return Transaction Context
     */
    public TransactionContext getTransactionContext() {
        // Returns the same instance on every call, so changes made through it are seen by every
        // holder of this context.
        return mTransactionContext;
    }

    /**
     * Getter to return the ContactlessTransactionEngine
     *
     * @return ContactlessTransactionEngine
     */
    public ContactlessTransactionEngine getContactlessTransactionEngine() {
        // Same instance as given to the constructor.
        return mContactlessTransactionEngine;
    }
}
