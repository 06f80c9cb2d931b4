/*
 * DSRP DE55 suite with the same six pre-assessment checks, in the same order, as
 * DsrpAssessmentSuite, plus the shared transaction checks from the base class.
 */
package com.sylatix.mchipengine.assessment;

import com.sylatix.mchipengine.assessment.checks.pre.AmountWithinLimitCheck;
import com.sylatix.mchipengine.assessment.checks.pre.CountryCodeCheck;
import com.sylatix.mchipengine.assessment.checks.pre.CurrencyCodeCheck;
import com.sylatix.mchipengine.assessment.checks.pre.TransactionDateCheck;
import com.sylatix.mchipengine.assessment.checks.pre.TransactionTypeCheck;
import com.sylatix.mchipengine.assessment.checks.pre.UnpredictableNumberCheck;

/** DSRP DE55 assessment suite. */
public class DsrpDe55AssessmentSuite extends AssessmentSuiteBase {

    /**
     * Reordering these calls changes the order of the returned reasons, because the base suite
     * merges them in run order without sorting.
     */
    public DsrpDe55AssessmentSuite() {
        addPreAssessment(new AmountWithinLimitCheck());
        addPreAssessment(new CurrencyCodeCheck());
        addPreAssessment(new TransactionTypeCheck());
        addPreAssessment(new CountryCodeCheck());
        addPreAssessment(new UnpredictableNumberCheck());
        addPreAssessment(new TransactionDateCheck());
    }
}
