package com.sylatix.mchipengine.authentication;

import com.sylatix.mchipengine.cardprofile.CardProfile;
import com.sylatix.mchipengine.transactionmanagement.authenticationmanagement.CvmRiskPolicy;
import com.sylatix.mchipengine.transactionmanagement.authenticationmanagement.CvmRiskPolicyFactory;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletCdCvmManager;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionRange;

/**
 * The AuthenticationManager keeps track of whether a wallet has been authenticated and tracks how many transactions ago that happened.
 */
public class AuthenticationManager {

    /** The interface to the wallet */
    private WalletCdCvmManager mWalletCdCvmManager;

    /** The user authentication status */
    private boolean isUserAuthenticated;

    /**
     * Local variable to catch the time of last authentication from wallet.
     * If sTimeOfLastAuthentication does not match with the value from wallet,
     * we can assume that user has authenticated once again.
     */
    private static long sTimeOfLastAuthentication = -1L;

    /** Used to track the number of transactions since last authentication. */
    private static TransactionCounter sTransactionCounter;

    /**
     * The CVM Risk policy for the CVM category of the selected applet instance
     */
    private CvmRiskPolicy mCvmRiskPolicy;

    private MChipLogger mLogger = MChipLoggerInstance.getInstance();

    /**
     * Constructor
     * @param walletInterface The interface to the WalletCdCvmManager
     * @param cardProfile The card profile of the selected applet instance
     */
    public AuthenticationManager(WalletCdCvmManager walletInterface, CardProfile cardProfile) {
        mWalletCdCvmManager = walletInterface;
        // The CVM risk policy is fixed per instance from the profile's contactless data.
        mCvmRiskPolicy = new CvmRiskPolicyFactory().getCvmRiskPolicy(cardProfile.getContactlessData());
        // The counter is static and shared by all instances. It is created only once, so a new
        // manager keeps the existing count.
        if (sTransactionCounter == null) {
            sTransactionCounter = new TransactionCounter();
        }
    }

    /**
     * Resets the sTransactionCounter
     */
    public static void clearTransactionCounter() {
        // This does nothing if no manager has been constructed yet.
        if(sTransactionCounter != null) {
            sTransactionCounter.reset();
        }
    }

    /** Resets the transaction counter if appropriate - i.e. if the
     * wallet shows that a new authentication wasn't counted yet.
     * (The user authenticated since the last authentication internally counted yet)
     */
    public void resetTransactionCountersIfRequired() {
        // The check also stores the wallet time, so repeating the call without a new
        // authentication does not reset again.
        if(doesWalletHaveNewAuthentication()) {
            sTransactionCounter.reset();
        }
    }

    /**
     * Updates the wallet authentication status.
     * Note: this does not reset the transaction counter!
     */
    public void refreshWalletAuthenticationStatus() {
        isUserAuthenticated = mWalletCdCvmManager.isAuthenticated();
    }

    /**
     * Check if a new authentication has occurred on the wallet since last checked.
     * @return true if a new authentication occured
     */
    private boolean doesWalletHaveNewAuthentication(){
        long updatedTimeOfLastAuthentication = mWalletCdCvmManager.getTimeOfLastAuthentication();
        // Negative wallet times never count as new. With the stored initial value of -1, the first
        // wallet time of 5000 returns true, and a second call at 5000 returns false.
        boolean result = (updatedTimeOfLastAuthentication >= 0) && (updatedTimeOfLastAuthentication > sTimeOfLastAuthentication);
        // The time is stored even when it is negative or older, so the next check compares against
        // the latest report.
        sTimeOfLastAuthentication = updatedTimeOfLastAuthentication;
        return result;
    }

    /**
     * Increment the transaction counter
     */
    public void updateTransactionCounter() {
        // The counter is shared across instances, so every manager's transactions add to the same
        // count.
        sTransactionCounter.incrementTransactionCount();
        mLogger.d("updating Transaction Counter, new value %d", sTransactionCounter.getTransactionCount());
    }

    /**
     * @return True, if the wallet's user is authenticated
     */
    public boolean isAuthenticated() {
        return isUserAuthenticated;
    }

    /**
     * Returns a boolean answer to the question "does the last authentication of the wallet user fulfill the CVM requirements for the indicated transaction value range"?
     * @param transactionRange the transaction value range
     * @return true if the transaction counter is below the limit and, except for low value transactions, the last authentication of the user is recent enough
     */
    public boolean isSufficientlyAuthenticated(TransactionRange transactionRange) {
        // This limit is compared directly with the stored wallet time, so both must use the same
        // units.
        long minAuthenticationValidityTime = mCvmRiskPolicy.getMinAllowedAuthenticationTime(transactionRange);
        int currentTransactionCount = sTransactionCounter.getTransactionCount();
        int maxAllowedTransactions = mCvmRiskPolicy.getMaxAllowedConsecutiveTransactions(transactionRange);
        boolean isTransactionCountBeneathLimit = currentTransactionCount < maxAllowedTransactions;
        // Low value transactions ignore authentication time and depend only on the count.
        if(transactionRange == TransactionRange.LOW_VALUE) {
            return isTransactionCountBeneathLimit;
        }
        // This uses the time cached by the last new-authentication check, not a fresh wallet read.
        // A stored negative time always fails, and a count of 3 against a limit of 3 fails too.
        return isTransactionCountBeneathLimit && (sTimeOfLastAuthentication >= minAuthenticationValidityTime) && (sTimeOfLastAuthentication >= 0);
    }
}
