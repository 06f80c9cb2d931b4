package com.sylatix.mchipengine.authentication;

import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

/**
 * The TransactionCounter counts the transactions since it was last reset.
 * It is the AuthenticationManager which will interpret this value and take appropriate actions.
 */
class TransactionCounter {

    /** The internal cumulative transaction counter */
    private int mCumulativeTransactionCount;

    private MChipLogger mLogger = MChipLoggerInstance.getInstance();

    /**
     * Constructor
     * The transaction counter is set to 0 by default.
     */
    TransactionCounter() {
        reset();
    }

    /**
     * Resets the transaction counter to 0.
     */
    void reset() {
        // Called by the constructor, and by AuthenticationManager when the wallet reports a new
        // authentication or the counter is cleared.
        mCumulativeTransactionCount = 0;
    }

    /**
     * Increments the transaction counter
     */
    void incrementTransactionCount() {
        // No upper bound is enforced here. AuthenticationManager compares the count against the
        // policy limit.
        mCumulativeTransactionCount++;
        mLogger.d("Cumulative transaction counter is now %s", mCumulativeTransactionCount);
    }

    /**
     * @return The current value of the transaction counter
     */
    int getTransactionCount() {
        return mCumulativeTransactionCount;
    }
}
