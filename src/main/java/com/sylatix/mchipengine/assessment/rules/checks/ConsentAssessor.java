/*
 * Adds MISSING_CONSENT when the transaction's consent manager reports no consent and otherwise
 * returns an empty list, so the result depends only on that callback's answer at call time.
 */
package com.sylatix.mchipengine.assessment.rules.checks;

import com.sylatix.mchipengine.assessment.rules.ReasonAssessor;
import com.sylatix.mchipengine.transaction.BaseTransaction;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.ArrayList;
import java.util.List;

public final class ConsentAssessor extends ReasonAssessor {

    @Override
    public final List<Reason> assess(BaseTransaction baseTransaction) {
        List<Reason> reasons = new ArrayList<>();
        if (!baseTransaction.consentManager.isConsentGiven()) {
            reasons.add(Reason.MISSING_CONSENT);
        }
        return reasons;
    }
}
