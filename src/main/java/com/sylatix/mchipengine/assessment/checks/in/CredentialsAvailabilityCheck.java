/*
 * Adds CREDENTIALS_NOT_AVAILABLE when the credentials manager held by the context reports no valid
 * credentials for the transaction's credentials scope. Otherwise it returns an empty list, so the
 * verdict comes entirely from that manager.
 */
package com.sylatix.mchipengine.assessment.checks.in;

import com.sylatix.mchipengine.assessment.checks.AssessmentCheck;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.TransactionCredentialsManager;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.ArrayList;
import java.util.List;

public class CredentialsAvailabilityCheck extends AssessmentCheck {

    @Override
    public List<Reason> performCheck(final TransactionContext transactionContext) {
        List<Reason> reasons = new ArrayList<>();

        TransactionCredentialsManager transactionCredentialsManager = transactionContext
                .getTransactionCredentialsManager();

        // Only the scope is passed here; the transaction range plays no part, unlike in the
        // accessibility check.
        boolean areCredentialsAvailable = transactionCredentialsManager
                .hasValidCredentialsFor(transactionContext.getCredentialsScope());
        if (!areCredentialsAvailable) {
            reasons.add(Reason.CREDENTIALS_NOT_AVAILABLE);
        }

        return reasons;
    }
}
