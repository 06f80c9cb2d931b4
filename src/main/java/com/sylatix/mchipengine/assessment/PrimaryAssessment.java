/*
 * Builds an assessment that has the six base rules plus six pre-check assessors, covering amount,
 * currency, transaction type, country, unpredictable number and date. The pre-checks are placed in
 * extraRules rather than in the list that assess runs, so a caller runs them through
 * collectReasons.
 */
package com.sylatix.mchipengine.assessment;

import com.sylatix.mchipengine.assessment.checks.pre.AmountWithinLimitCheck;
import com.sylatix.mchipengine.assessment.checks.pre.CountryCodeCheck;
import com.sylatix.mchipengine.assessment.checks.pre.CurrencyCodeCheck;
import com.sylatix.mchipengine.assessment.checks.pre.TransactionDateCheck;
import com.sylatix.mchipengine.assessment.checks.pre.TransactionTypeCheck;
import com.sylatix.mchipengine.assessment.checks.pre.UnpredictableNumberCheck;
import com.sylatix.mchipengine.assessment.rules.checks.PreCheckAssessor;

/**
 * Primary reasons assessment
 *
 */
public final class PrimaryAssessment extends AssessmentBase {
    public PrimaryAssessment() {

        addExtraRule(new PreCheckAssessor(new AmountWithinLimitCheck()));
        addExtraRule(new PreCheckAssessor(new CurrencyCodeCheck()));
        addExtraRule(new PreCheckAssessor(new TransactionTypeCheck()));
        addExtraRule(new PreCheckAssessor(new CountryCodeCheck()));
        addExtraRule(new PreCheckAssessor(new UnpredictableNumberCheck()));
        addExtraRule(new PreCheckAssessor(new TransactionDateCheck()));
    }
}
