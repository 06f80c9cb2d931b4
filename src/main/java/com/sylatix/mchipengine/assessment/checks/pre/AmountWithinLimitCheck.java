/*
 * Rejects DSRP transactions whose amount is zero or above twelve nines, reading the amount from
 * the DSRP input data as a hexadecimal number; other scopes always return an empty list.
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
 * This class is responsible for assessing that the transaction amount is smaller than a given value
 */
public class AmountWithinLimitCheck extends AssessmentCheck {

    /** Max permissible value for a transaction amount */
    private static final long MAX_AMOUNT = 999999999999L;

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Reason> performCheck(TransactionContext transactionContext) {
        List<Reason> reasons = new ArrayList<>();

        if (transactionContext.getCredentialsScope() == CredentialsScope.DSRP) {
            MChipDsrpInputData mchipDsrpInputData = ((DsrpTransactionContext) transactionContext).getDsrpInputData();
            try {
                // The amount bytes become hex text that is parsed base 16, so the text
                // "000000001000" yields 4096 rather than 1000. Text longer than sixteen digits, or
                // above 7FFFFFFFFFFFFFFF, overflows a long and throws NumberFormatException.
                long transactionAmount = Long.valueOf(MChipByteArray.of(mchipDsrpInputData.getAmount()).toHexString(), 16);
                // Zero, such as the text "000000000000", is rejected, as is anything over
                // MAX_AMOUNT.
                if (transactionAmount <= 0 || transactionAmount > MAX_AMOUNT) {
                    reasons.add(Reason.TRANSACTION_CONDITIONS_NOT_ALLOWED);
                }
            } catch (NumberFormatException e) {
                // Unparseable or overflowing text is reported with the same reason as an
                // out-of-range amount rather than thrown to the caller.
                reasons.add(Reason.TRANSACTION_CONDITIONS_NOT_ALLOWED);
            }
        }

        return reasons;
    }
}
