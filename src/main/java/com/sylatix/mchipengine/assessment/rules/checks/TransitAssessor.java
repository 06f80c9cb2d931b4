/*
 * Adds UNSUPPORTED_TRANSIT only when a contactless transaction's rich type is TRANSIT and the
 * profile's capabilities report no transit support. assess picks which support flag applies, and
 * unsupportedTransitReasons turns that flag into the reason list, with true meaning nothing to
 * flag.
 */
package com.sylatix.mchipengine.assessment.rules.checks;

import com.sylatix.mchipengine.assessment.rules.ReasonAssessor;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.transaction.BaseTransaction;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.RichTransactionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Flags transit transactions when the profile does not support transit.
 */
public final class TransitAssessor extends ReasonAssessor {

    /**
     * The && short-circuits, so the transaction information is read only for contactless scope.
     */
    @Override
    public final List<Reason> assess(BaseTransaction baseTransaction) throws EngineException {
        // Only contactless transit transactions depend on transit support.
        if (baseTransaction.getScope() == CredentialsScope.CONTACTLESS
                && baseTransaction.paymentContext.getTransactionInformation().getRichTransactionType()
                        == RichTransactionType.TRANSIT) {
            return unsupportedTransitReasons(
                    baseTransaction.cardProfile.getCapabilities().isTransitSupported());
        }
        // All other transactions pass this check.
        return unsupportedTransitReasons(true);
    }

    /**
     * Each call builds a new list, so callers can add to the result without affecting other
     * assessments.
     */
    private static List<Reason> unsupportedTransitReasons(boolean transitSupported) {
        List<Reason> reasons = new ArrayList<>();
        if (!transitSupported) {
            reasons.add(Reason.UNSUPPORTED_TRANSIT);
        }
        return reasons;
    }
}
