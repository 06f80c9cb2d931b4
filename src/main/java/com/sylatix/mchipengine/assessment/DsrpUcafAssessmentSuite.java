package com.sylatix.mchipengine.assessment;

/** DSRP UCAF assessment suite. */
public class DsrpUcafAssessmentSuite extends AssessmentSuiteBase {

    public DsrpUcafAssessmentSuite() {
    }
}
