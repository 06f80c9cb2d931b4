/*
 * Rejects DSRP transactions whose transaction date fails MChipDate's own validity test. The DSRP
 * input bytes are wrapped in an MChipDate, and its isValid result alone decides the outcome; other
 * scopes return an empty list.
 */
package com.sylatix.mchipengine.assessment.checks.pre;

import com.sylatix.mchipengine.assessment.checks.AssessmentCheck;
import com.sylatix.mchipengine.transactionmanagement.context.DsrpTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.transactionmanagement.models.MChipDsrpInputData;
import com.sylatix.mchipengine.utils.MChipDate;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for assessing that the date provided in the transaction data is valid.
 */
public class TransactionDateCheck extends AssessmentCheck {

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Reason> performCheck(TransactionContext transactionContext) {
        List<Reason> reasons = new ArrayList<>();

        // The cast below is reached only after this scope test passes.
        if (transactionContext.getCredentialsScope()== CredentialsScope.DSRP) {
            MChipDsrpInputData mchipDsrpInputData = ((DsrpTransactionContext) transactionContext).getDsrpInputData();
            // Unlike the hex-based checks there is no try here, so any exception raised while
            // building or testing the date reaches the caller.
            MChipDate transactionDate = new MChipDate(mchipDsrpInputData.getTransactionDate());
            if (!transactionDate.isValid()) {
                reasons.add(Reason.TRANSACTION_CONDITIONS_NOT_ALLOWED);
            }
        }

        return reasons;
    }
}
