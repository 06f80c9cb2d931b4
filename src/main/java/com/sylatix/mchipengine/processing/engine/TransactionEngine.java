/*
 * Abstract base for transaction engines: each exposes its transaction and an assessment check, and
 * release is an empty hook subclasses may extend.
 */
package com.sylatix.mchipengine.processing.engine;

import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.transaction.BaseTransaction;

/**
 * Base class of the transaction engines.
 */
public abstract class TransactionEngine {

    public abstract BaseTransaction getTransaction();

    public void release() {
    }
    
    public abstract boolean checkAssessment() throws EngineException;
}
