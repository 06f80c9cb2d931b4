/*
 * Rejects DSRP transactions whose currency code, parsed as a hexadecimal number from the DSRP
 * input bytes, is above 999, and returns an empty list for every other scope.
 */
package com.sylatix.mchipengine.assessment.checks.pre;

import com.sylatix.mchipengine.assessment.checks.AssessmentCheck;
import com.sylatix.mchipengine.transactionmanagement.context.DsrpTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.transactionmanagement.models.MChipDsrpInputData;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for assessing that the currency code provided in the transaction data is valid.
 */
public class CurrencyCodeCheck extends AssessmentCheck {

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Reason> performCheck(TransactionContext transactionContext) {
        List<Reason> reasons = new ArrayList<>();
        try {
            if (transactionContext.getCredentialsScope() == CredentialsScope.DSRP) {
                MChipDsrpInputData mchipDsrpInputData = ((DsrpTransactionContext) transactionContext).getDsrpInputData();
                // The text "03E7" parses to 999 and passes, while "03E8" gives 1000 and is
                // rejected.
                int code = Integer.valueOf(MChipByteArray.of(mchipDsrpInputData.getCurrencyCode()).toHexString(), 16);
                // Zero is not rejected here; only values above 999 add a reason.
                if (code > 999) {
                    reasons.add(Reason.TRANSACTION_CONDITIONS_NOT_ALLOWED);
                }
            }

        } catch (NumberFormatException e) {
            // Text that overflows an int, meaning more than eight hex digits or a value above
            // 7FFFFFFF, is caught and reported as disallowed conditions instead of propagating.
            reasons.add(Reason.TRANSACTION_CONDITIONS_NOT_ALLOWED);
        }

        return reasons;
    }


}
