/*
 * Rejects DSRP transactions whose unpredictable number, parsed as a hexadecimal number from the
 * DSRP input bytes, is zero or at least MAX_RANGE, so only 1 through 4294967294 pass. Other scopes
 * return an empty list.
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
 * This class is responsible for assessing that the unpredictable number provided in the transaction data is strictly smaller than 4294967295 (which is 2^32-1)
 */
public class UnpredictableNumberCheck extends AssessmentCheck {

    /** Value of maximum value for a valid unpredictable number plus one */
    private static final long MAX_RANGE = 4294967295L;

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Reason> performCheck(TransactionContext transactionContext){
        List<Reason> reasons = new ArrayList<>();

        try {
            if (transactionContext.getCredentialsScope() == CredentialsScope.DSRP) {
                MChipDsrpInputData mchipDsrpInputData = ((DsrpTransactionContext) transactionContext).getDsrpInputData();
                // A long is needed because a four-byte value can reach FFFFFFFF, which is
                // 4294967295 and beyond the range of an int.
                long unpredictableNumber = Long.valueOf(MChipByteArray.of(mchipDsrpInputData.getUnpredictableNumber()).toHexString(), 16);
                // The text "00000001" gives 1 and passes, while "00000000" gives 0 and "FFFFFFFF"
                // gives MAX_RANGE, and both are rejected. Five or more bytes, such as
                // "0100000000", give 4294967296 and are also rejected.
                if (unpredictableNumber == 0 || unpredictableNumber >= MAX_RANGE) {
                    reasons.add(Reason.TRANSACTION_CONDITIONS_NOT_ALLOWED);
                }
            }
        } catch (NumberFormatException e) {
            // More than sixteen hex digits overflows a long and is reported with the same reason
            // rather than thrown.
            reasons.add(Reason.TRANSACTION_CONDITIONS_NOT_ALLOWED);
        }

        return reasons;
    }
}
