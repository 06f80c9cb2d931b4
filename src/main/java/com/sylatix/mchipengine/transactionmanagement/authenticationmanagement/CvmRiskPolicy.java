package com.sylatix.mchipengine.transactionmanagement.authenticationmanagement;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionRange;

public class CvmRiskPolicy {

    /**
        This class is used to maintain a CVM policy
     */
    private int mMaxHighValueTransactionCount;
    private int mMaxLowValueTransactionCount;
    private int mMaxLowValueAuthenticationDuration;
    private int mMaxHighValueAuthenticationDuration;

    /**
     * Parameter order differs between pairs: counts are high then low, but durations are low then
     * high. Callers must follow this order.
     */
    public CvmRiskPolicy(int maxHighValueTransactionCount,
                         int maxLowValueTransactionCount,
                         int maxLowValueAuthenticationDuration,
                         int maxHighValueAuthenticationDuration) {
        mMaxHighValueTransactionCount = maxHighValueTransactionCount;
        mMaxLowValueTransactionCount = maxLowValueTransactionCount;
        mMaxLowValueAuthenticationDuration = maxLowValueAuthenticationDuration;
        mMaxHighValueAuthenticationDuration = maxHighValueAuthenticationDuration;
    }

    /**
     Method to get the maximum allowed consecutive transactions before performing CD CVM
     @param type TransactionType(HIGH_VALUE or LOW_VALUE)
     @return consecutive number of transactions
     */
    public int getMaxAllowedConsecutiveTransactions(TransactionRange type) {
        // Any range other than LOW_VALUE falls back to the high-value limit. A null type throws
        // NullPointerException from the enum switch.
        switch (type) {
            case HIGH_VALUE:
                return mMaxHighValueTransactionCount;
            case LOW_VALUE:
                return mMaxLowValueTransactionCount;
            default:
                return mMaxHighValueTransactionCount;
        }
    }

    /**
     Method to get the minimum valid timestamp for an authentication result - to be used to determine
     if CD CVM is required as the previous authentication time has expired or not.
     @param type - HIGH_VALUE or LOW_VALUE
     @return - current time - authentication duration
     */
    public long getMinAllowedAuthenticationTime(TransactionRange type) {
        // Durations are milliseconds, and the result is a wall-clock timestamp. Example: with
        // 300000 and currentTimeMillis 1,000,000 the result is 700,000. Authentications before
        // that are treated as expired. System clock changes shift the result.
        switch (type) {
            case HIGH_VALUE:
                return System.currentTimeMillis() - mMaxHighValueAuthenticationDuration;
            case LOW_VALUE:
                return System.currentTimeMillis() - mMaxLowValueAuthenticationDuration;
            default:
                return System.currentTimeMillis() - mMaxHighValueAuthenticationDuration;
        }
    }
}
