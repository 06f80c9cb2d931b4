/*
 * Rejects DSRP transactions whose country code, parsed as a hexadecimal number from the DSRP input
 * bytes, exceeds 999. A missing code passes, and so does every non-DSRP transaction.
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
 * This class is responsible for assessing that the country code provided in the transaction data is valid.
 */
public class CountryCodeCheck extends AssessmentCheck {

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Reason> performCheck(TransactionContext transactionContext){
        List<Reason> reasons = new ArrayList<>();
        try {
            // The early return sits inside the try but cannot raise NumberFormatException, so
            // non-DSRP contexts always get an empty list.
            if (transactionContext.getCredentialsScope()!= CredentialsScope.DSRP) {
                return reasons;
            }
            MChipDsrpInputData mchipDsrpInputData = ((DsrpTransactionContext) transactionContext).getDsrpInputData();
            byte[] countryCode = mchipDsrpInputData.getCountryCode();
            // A null country code is treated as absent and produces no reason.
            if (countryCode != null) {
                // The text "0356" parses to 854 and passes, while "03E8" parses to 1000 and is
                // rejected. More than eight hex digits, or a value above 7FFFFFFF, overflows an
                // int and lands in the catch.
                int code = Integer.valueOf(MChipByteArray.of(countryCode).toHexString(), 16);
                if (code > 999) {
                    reasons.add(Reason.TRANSACTION_CONDITIONS_NOT_ALLOWED);
                }
            }

        } catch (NumberFormatException e) {
            reasons.add(Reason.TRANSACTION_CONDITIONS_NOT_ALLOWED);
        }

        return reasons;
    }
}
