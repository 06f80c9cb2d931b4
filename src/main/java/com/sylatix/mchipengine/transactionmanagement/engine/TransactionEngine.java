/*
 * Base type for transaction engines, which expose their context and a precondition check;
 * onTransactionEnding is an optional hook that does nothing unless overridden.
 */
package com.sylatix.mchipengine.transactionmanagement.engine;

import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;

public abstract class TransactionEngine {

    public abstract TransactionContext getTransactionContext();

    public abstract boolean checkPreConditions() throws MChipEngineException;

    /**
     * TransactionEngine subclasses may do some work before processing ends.
     */
    public void onTransactionEnding() {
    }

}
