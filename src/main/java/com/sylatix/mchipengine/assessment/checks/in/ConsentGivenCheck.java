/*
 * Adds MISSING_CONSENT when the wallet consent manager reports that no consent was given;
 * otherwise returns an empty list.
 */
package com.sylatix.mchipengine.assessment.checks.in;

import com.sylatix.mchipengine.assessment.checks.AssessmentCheck;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.ArrayList;
import java.util.List;

public class ConsentGivenCheck extends AssessmentCheck {

    @Override
    public List<Reason> performCheck(final TransactionContext transactionContext) {
        List<Reason> reasons = new ArrayList<>();

        // Consent is read from the context on each call, not cached in the check.
        if (!transactionContext.getWalletConsentManager().isConsentGiven()) {
            reasons.add(Reason.MISSING_CONSENT);
        }

        return reasons;
    }
}
