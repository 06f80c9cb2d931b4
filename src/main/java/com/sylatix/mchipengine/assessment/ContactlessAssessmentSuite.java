/*
 * Contactless suite: the shared transaction checks plus a context matching check appended last; it
 * adds no pre-assessments.
 */
package com.sylatix.mchipengine.assessment;

import com.sylatix.mchipengine.assessment.checks.in.ContactlessContextMatchingCheck;

/** Contactless assessment suite. */
public class ContactlessAssessmentSuite extends AssessmentSuiteBase {

    public ContactlessAssessmentSuite() {
        addTransactionAssessment(new ContactlessContextMatchingCheck());
    }
}
