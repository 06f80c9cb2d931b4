/*
 * Decides whether consumer device cardholder verification is enough for a transaction and returns
 * the matching reasons. assess first refreshes the session's authenticated flag and the static
 * last-authentication time, resetting the static transaction counter when a newer authentication
 * appears. It then picks the CdCvm model from the contactless or DSRP profile data by scope.
 * Card-like checks only the expected user action at the point of interaction, always-CDCVM runs
 * cdcvmReasons, and flexible runs flexibleCdcvmReasons, which delegates to cdcvmReasons except for
 * low-value and transit cases. The static time and counter are shared by every transaction, so
 * their values carry over between calls.
 */
package com.sylatix.mchipengine.assessment.rules.checks;

import com.sylatix.mchipengine.assessment.rules.ReasonAssessor;
import com.sylatix.mchipengine.cardprofile.CardProfile;
import com.sylatix.mchipengine.cdcvm.CdCvmSession;
import com.sylatix.mchipengine.error.ChipEmptyException;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.config.TimeoutConfig;
import com.sylatix.mchipengine.transaction.BaseTransaction;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CdCvmModel;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExpectedUserActionOnPoi;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.RichTransactionType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionRange;

import java.util.ArrayList;
import java.util.List;

public final class CdcvmAssessor extends ReasonAssessor {

    @Override
    public final List<Reason> assess(BaseTransaction baseTransaction) throws EngineException {
        CdCvmSession cdCvmContext = baseTransaction.cdCvmSession;
        CardProfile profileConfiguration = baseTransaction.cardProfile;
        List<Reason> reasons = new ArrayList<>();
        // Request consumer device cardholder verification status.
        cdCvmContext.authenticated = cdCvmContext.cdCvmManager.isAuthenticated();
        // Update the time of last authentication; a newer authentication resets the transaction counter.
        long timeOfLastAuthentication = cdCvmContext.cdCvmManager.getTimeOfLastAuthentication();
        // A time counts as new only when it is non-negative and later than the stored one; for
        // example a stored 1000 and a reported 1500 gives true, while a reported -1 gives false.
        boolean newAuthentication = timeOfLastAuthentication >= 0L
                && timeOfLastAuthentication > CdCvmSession.lastAuthenticationTime;
        // The stored time is overwritten even when the report is negative or older, so after a -1
        // report any later non-negative time counts as new again.
        CdCvmSession.lastAuthenticationTime = timeOfLastAuthentication;
        // Resetting the shared counter gives a fresh authentication its full transaction allowance
        // when cdcvmReasons compares the count with its limit.
        if (newAuthentication) {
            CdCvmSession.counter.count = 0;
        }
        CdCvmModel cdCvmModel =
                baseTransaction.getScope() == CredentialsScope.CONTACTLESS
                        ? profileConfiguration.getContactlessData().getCdCvmModel()
                        : profileConfiguration.getDsrpData().getCdCvmModel();
        switch (cdCvmModel) {
            case CARD_LIKE:
                // Card-like credentials ignore the device verification status; only a high-value
                // transaction where the terminal expects no user action produces a reason.
                if (baseTransaction.getTransactionRange() == TransactionRange.HIGH_VALUE
                        && baseTransaction.paymentContext.getExpectedUserActionOnPoi()
                        == ExpectedUserActionOnPoi.NONE) {
                    reasons.add(Reason.INSUFFICIENT_POI_AUTHENTICATION);
                }
                break;
            case CDCVM_ALWAYS:
                // Consumer device cardholder verification is always required.
                reasons.addAll(cdcvmReasons(baseTransaction));
                break;
            case FLEXIBLE_CDCVM:
                reasons.addAll(flexibleCdcvmReasons(baseTransaction));
                break;
            default:
                break;
        }
        return reasons;
    }

    /**
     * Without authentication the only result is MISSING_CDCVM; otherwise the range selects a time
     * window and a transaction limit from the session's TimeoutConfig, with high-value and any
     * other range sharing timeoutMillis and maxAttempts, while low-value uses pollTimeoutMillis
     * and maxRetries.
     */
    private static List<Reason> cdcvmReasons(BaseTransaction baseTransaction) throws EngineException {
        List<Reason> reasons = new ArrayList<>();
        if (!baseTransaction.cdCvmSession.authenticated) {
            reasons.add(Reason.MISSING_CDCVM);
        } else {
            TransactionRange transactionRange = baseTransaction.getTransactionRange();
            TimeoutConfig limits = baseTransaction.cdCvmSession.timeoutConfig;
            // Oldest authentication time that is still valid for this range.
            long earliestValidAuthentication;
            switch (transactionRange) {
                case HIGH_VALUE:
                    earliestValidAuthentication = System.currentTimeMillis() - limits.timeoutMillis;
                    break;
                case LOW_VALUE:
                    earliestValidAuthentication = System.currentTimeMillis() - limits.pollTimeoutMillis;
                    break;
                default:
                    earliestValidAuthentication = System.currentTimeMillis() - limits.timeoutMillis;
                    break;
            }
            int transactionCount = CdCvmSession.counter.count;
            int maxTransactions;
            switch (transactionRange) {
                case HIGH_VALUE:
                    maxTransactions = limits.maxAttempts;
                    break;
                case LOW_VALUE:
                    maxTransactions = limits.maxRetries;
                    break;
                default:
                    maxTransactions = limits.maxAttempts;
                    break;
            }
            boolean withinCounterLimit = transactionCount < maxTransactions;
            // Low value passes on the counter alone; other ranges also need the last
            // authentication to be non-negative and inside the window. Example: maxAttempts 3,
            // count 2, timeoutMillis 60000 and an authentication 30000 ms ago is sufficient; the
            // same with count 3 adds INSUFFICIENT_CDCVM.
            boolean sufficient = transactionRange == TransactionRange.LOW_VALUE
                    ? withinCounterLimit
                    : withinCounterLimit
                            && CdCvmSession.lastAuthenticationTime >= earliestValidAuthentication
                            && CdCvmSession.lastAuthenticationTime >= 0L;
            if (!sufficient) {
                reasons.add(Reason.INSUFFICIENT_CDCVM);
            }
        }
        return reasons;
    }

    private static List<Reason> flexibleCdcvmReasons(BaseTransaction baseTransaction)
            throws EngineException {
        List<Reason> reasonList = new ArrayList<>();
        RichTransactionType richTransactionType;
        try {
            // A ChipEmptyException from the resolver maps to UNKNOWN, which is not TRANSIT, so a
            // non-low-value transaction then gets the full check.
            richTransactionType = baseTransaction.paymentContext.newTransactionTypeResolver().getTransactionType();
        } catch (ChipEmptyException e) {
            richTransactionType = RichTransactionType.UNKNOWN;
        }
        // Under the flexible model, low-value and transit transactions need no verification and
        // return an empty list.
        if (baseTransaction.getTransactionRange() != TransactionRange.LOW_VALUE
                && richTransactionType != RichTransactionType.TRANSIT) {
            return cdcvmReasons(baseTransaction);
        }
        return reasonList;
    }
}
