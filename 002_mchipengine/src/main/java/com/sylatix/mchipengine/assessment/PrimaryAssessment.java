package com.sylatix.mchipengine.assessment;

import com.sylatix.mchipengine.assessment.checks.AmountCheck;
import com.sylatix.mchipengine.assessment.checks.CountryCodeCheck;
import com.sylatix.mchipengine.assessment.checks.CurrencyCodeCheck;
import com.sylatix.mchipengine.assessment.checks.TransactionDateCheck;
import com.sylatix.mchipengine.assessment.checks.TransactionTypeCheck;
import com.sylatix.mchipengine.assessment.checks.UnpredictableNumberCheck;

/**
 * Primary reasons assessment
 *
 */
public final class PrimaryAssessment extends AssessmentBase {
    /**
     * The base constructor still adds the six common assessors. The checks below go only to
     * extraRules, which assess does not run.
     */
    public PrimaryAssessment() {

        addExtraRule(new AmountCheck());
        addExtraRule(new CurrencyCodeCheck());
        addExtraRule(new TransactionTypeCheck());
        addExtraRule(new CountryCodeCheck());
        addExtraRule(new UnpredictableNumberCheck());
        addExtraRule(new TransactionDateCheck());
    }
}
