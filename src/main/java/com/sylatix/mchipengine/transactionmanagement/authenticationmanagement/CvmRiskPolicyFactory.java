/*
 * Builds one CvmRiskPolicy with fixed limits when the factory is created, and getCvmRiskPolicy
 * hands that same instance to every caller, so all users of one factory share a single policy
 * object.
 */
package com.sylatix.mchipengine.transactionmanagement.authenticationmanagement;

import com.sylatix.mchipengine.cardprofile.ContactlessProfileData;

public class CvmRiskPolicyFactory {

    private final int STANDARD_MAX_HIGH_VALUE_TRANSACTION_COUNT = 3;
    private final int STANDARD_MAX_LOW_VALUE_TRANSACTION_COUNT = 3;
    /**
     * 300000 ms is five minutes; CvmRiskPolicy subtracts it from the current time to find the
     * oldest authentication still accepted.
     */
    private final int STANDARD_MAX_HIGH_VALUE_AUTHENTICATION_DURATION_IN_MILLISECONDS = 300000;
    private final int STANDARD_MAX_LOW_VALUE_AUTHENTICATION_DURATION_IN_MILLISECONDS = 300000;
    private CvmRiskPolicy mStandardCvmRiskPolicy;

    public CvmRiskPolicyFactory() {
        // CvmRiskPolicy takes the low-value duration before the high-value one, which is why the
        // last two arguments appear in this order.
        mStandardCvmRiskPolicy = new CvmRiskPolicy(STANDARD_MAX_HIGH_VALUE_TRANSACTION_COUNT,
                STANDARD_MAX_LOW_VALUE_TRANSACTION_COUNT,
                STANDARD_MAX_LOW_VALUE_AUTHENTICATION_DURATION_IN_MILLISECONDS,
                STANDARD_MAX_HIGH_VALUE_AUTHENTICATION_DURATION_IN_MILLISECONDS);
    }

    public CvmRiskPolicy getCvmRiskPolicy(ContactlessProfileData contactlessData) {
        // The standard policy is returned regardless of the contactless data
        return mStandardCvmRiskPolicy;
    }
}
