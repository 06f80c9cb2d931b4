/*
 * Rejects a transaction whose DSRP transaction type byte lies outside 0 to 32 and returns an empty
 * list otherwise. It makes no scope test, so any context other than a DsrpTransactionContext makes
 * the cast throw ClassCastException.
 */
package com.sylatix.mchipengine.assessment.checks.pre;

import com.sylatix.mchipengine.assessment.checks.AssessmentCheck;
import com.sylatix.mchipengine.transactionmanagement.context.DsrpTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.transactionmanagement.models.MChipDsrpInputData;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for assessing that the transaction type provided in the transaction data is within supported range.
 */
public class TransactionTypeCheck extends AssessmentCheck {

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Reason> performCheck(TransactionContext transactionContext) {
        List<Reason> reasons = new ArrayList<>();

        MChipDsrpInputData mchipDsrpInputData = ((DsrpTransactionContext) transactionContext).getDsrpInputData();
        byte transactionType = mchipDsrpInputData.getTransactionType();
        // Java bytes are signed, so 0x80 to 0xFF read as negative and fail the first test; 0x21,
        // which is 33, fails the second.
        if (transactionType < 0 || transactionType > 32) {
            reasons.add(Reason.TRANSACTION_CONDITIONS_NOT_ALLOWED);
        }

        return reasons;
    }
}
