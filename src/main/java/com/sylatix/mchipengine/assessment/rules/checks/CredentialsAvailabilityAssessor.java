/*
 * Adds CREDENTIALS_NOT_AVAILABLE when the credentials manager reports no valid credentials for the
 * transaction's scope, leaving the decision to that wallet callback.
 */
package com.sylatix.mchipengine.assessment.rules.checks;

import com.sylatix.mchipengine.assessment.rules.ReasonAssessor;
import com.sylatix.mchipengine.transaction.BaseTransaction;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.TransactionCredentialsManager;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.ArrayList;
import java.util.List;

public final class CredentialsAvailabilityAssessor extends ReasonAssessor {

    @Override
    public final List<Reason> assess(BaseTransaction baseTransaction) {
        TransactionCredentialsManager credentialsManager = baseTransaction.credentialsManager;
        List<Reason> reasons = new ArrayList<>();
        // Only this single callback is consulted; the list is empty whenever it returns true.
        if (!credentialsManager.hasValidCredentialsFor(baseTransaction.getScope())) {
            reasons.add(Reason.CREDENTIALS_NOT_AVAILABLE);
        }
        return reasons;
    }
}
