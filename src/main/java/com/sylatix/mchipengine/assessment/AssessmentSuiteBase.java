/*
 * Groups assessment checks into two ordered lists, pre-assessments and transaction assessments,
 * and runs either list against a transaction context to collect the reasons found. The base
 * constructor always registers six transaction checks. Subclass constructors run after it and may
 * add pre-assessments or more transaction checks, which then run after the six shared ones. Both
 * public entry points go through one loop that merges each check's reasons without duplicates.
 */
package com.sylatix.mchipengine.assessment;

import com.sylatix.mchipengine.assessment.checks.AssessmentCheck;
import com.sylatix.mchipengine.assessment.checks.in.AuthenticationCheck;
import com.sylatix.mchipengine.assessment.checks.in.ConsentGivenCheck;
import com.sylatix.mchipengine.assessment.checks.in.CredentialsAccessibleCheck;
import com.sylatix.mchipengine.assessment.checks.in.CredentialsAvailabilityCheck;
import com.sylatix.mchipengine.assessment.checks.in.TransactionConditionsAllowedCheck;
import com.sylatix.mchipengine.assessment.checks.in.TransitTransactionCheck;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.ArrayList;
import java.util.List;

public abstract class AssessmentSuiteBase {

    /**
     * Empty unless a subclass registers checks; with no checks, performPreAssessments returns an
     * empty list.
     */
    private List<AssessmentCheck> mPreAssessments = new ArrayList<>();
    private List<AssessmentCheck> mTransactionAssessments = new ArrayList<>();

    /**
     * Package-private, so only classes in this package can extend the suite.
     */
    AssessmentSuiteBase() {
        addTransactionAssessment(new AuthenticationCheck());
        addTransactionAssessment(new ConsentGivenCheck());
        addTransactionAssessment(new CredentialsAccessibleCheck());
        addTransactionAssessment(new CredentialsAvailabilityCheck());
        addTransactionAssessment(new TransactionConditionsAllowedCheck());
        addTransactionAssessment(new TransitTransactionCheck());
    }

    void addPreAssessment(final AssessmentCheck assessmentCheck) {
        mPreAssessments.add(assessmentCheck);
    }

    void addTransactionAssessment(final AssessmentCheck assessmentCheck) {
        mTransactionAssessments.add(assessmentCheck);
    }

    public List<Reason> performPreAssessments(final TransactionContext transactionContext)
            throws MChipEngineException {
        return performAssessment(mPreAssessments, transactionContext);
    }

    public List<Reason> performTransactionAssessments(final TransactionContext transactionContext)
            throws MChipEngineException {
        return performAssessment(mTransactionAssessments, transactionContext);
    }

    /**
     * Runs the checks in registration order and keeps only the first occurrence of each reason: if
     * one check returns [A] and the next returns [A, B], the result is [A, B]. An exception from
     * any check propagates, and the remaining checks don't run.
     */
    private List<Reason> performAssessment(final List<AssessmentCheck> assessmentCheckList,
                                           final TransactionContext transactionContext)
            throws MChipEngineException {
        List<Reason> reasons = new ArrayList<>();
        for (AssessmentCheck assessmentCheck : assessmentCheckList) {
            List<Reason> outputReasons = assessmentCheck.performCheck(transactionContext);
            for (Reason reason : outputReasons) {
                if (!reasons.contains(reason)) {
                    reasons.add(reason);
                }
            }
        }

        return reasons;
    }
}
