/*
 * Adds a context assessor after the six base rules, so assess runs seven rules in that order.
 */
package com.sylatix.mchipengine.assessment;

import com.sylatix.mchipengine.assessment.rules.checks.ContextAssessor;

/**
 * Secondary reasons assessment
 *
 */
public final class SecondaryAssessment extends AssessmentBase {
    public SecondaryAssessment() {
        super();
        addRule(new ContextAssessor());
    }
}
