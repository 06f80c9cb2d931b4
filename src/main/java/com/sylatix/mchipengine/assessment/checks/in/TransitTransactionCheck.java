/*
 * Flags contactless transit transactions on cards that do not support transit. performCheck reads
 * the credentials scope, then the rich transaction type built by the extended information manager,
 * and passes a single yes/no to buildReasons. buildReasons turns that into an empty list or a list
 * holding UNSUPPORTED_TRANSIT.
 */
package com.sylatix.mchipengine.assessment.checks.in;

import com.sylatix.mchipengine.assessment.checks.AssessmentCheck;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.RichTransactionType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for assessing contactless transactions for transit
 * support.
 */

public class TransitTransactionCheck extends AssessmentCheck {

    @Override
    public List<Reason> performCheck(TransactionContext transactionContext) throws MChipEngineException {

        // Any other scope skips the type lookup and falls through to the passing result.
        if (transactionContext.getCredentialsScope() == CredentialsScope.CONTACTLESS) {

            RichTransactionType transactionType = transactionContext.getExtendedInformationManager()
                    .buildTransactionInformation().getRichTransactionType();

            if (transactionType == RichTransactionType.TRANSIT) {
                // Only this path can fail, and the card profile's transit capability alone decides
                // the outcome.
                return buildReasons(transactionContext.getCardProfile().getCapabilities().isTransitSupported());
            }
        }

        return  buildReasons(true);
    }

    /**
     * A new list is built on every call, so each caller gets its own mutable result.
     */
    private List<Reason> buildReasons(boolean areTransactionConditionsAllowed){

        List<Reason> reasons = new ArrayList<>();

        if(!areTransactionConditionsAllowed){
            reasons.add(Reason.UNSUPPORTED_TRANSIT);
        }

        return reasons;
    }
}
