package com.sylatix.mchipengine.assessment.rules.checks;

import com.sylatix.mchipengine.assessment.checks.AssessmentCheck;
import com.sylatix.mchipengine.assessment.rules.ReasonAssessor;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.transaction.BaseTransaction;
import com.sylatix.mchipengine.transaction.DsrpTransaction;
import com.sylatix.mchipengine.transactionmanagement.context.DsrpTransactionContext;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one of the DSRP input checks of {@code assessment.checks.pre} on the DSRP input of a
 * transaction. Any other transaction passes.
 */
public final class PreCheckAssessor extends ReasonAssessor {

    private final AssessmentCheck mCheck;

    public PreCheckAssessor(final AssessmentCheck check) {
        mCheck = check;
    }

    @Override
    public List<Reason> assess(final BaseTransaction baseTransaction) throws EngineException {
        if (baseTransaction.getScope() != CredentialsScope.DSRP) {
            return new ArrayList<>();
        }
        // The checks read the input through a DSRP context; malformed input throws
        // IllegalArgumentException there, as it does in DsrpEngine.
        final DsrpTransactionContext context = new DsrpTransactionContext();
        context.setMchipDsrpInputData(((DsrpTransaction) baseTransaction).dsrpInputRecord);
        try {
            return mCheck.performCheck(context);
        } catch (MChipEngineException e) {
            throw new EngineErrorException(ErrorCode.UNEXPECTED_ERROR, e.getMessage());
        }
    }
}
