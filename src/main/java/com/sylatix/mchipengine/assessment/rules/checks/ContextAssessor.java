/*
 * Checks that a contactless transaction repeats the amount, currency code and alternate AID choice
 * of the tap stored statically in ContactlessTransaction, adding CONTEXT_NOT_MATCHING otherwise.
 * Other scopes always pass. Because the stored tap is static, it is shared by every transaction,
 * and whatever tap it holds decides the outcome.
 */
package com.sylatix.mchipengine.assessment.rules.checks;

import com.sylatix.mchipengine.assessment.rules.ReasonAssessor;
import com.sylatix.mchipengine.context.ContactlessContext;
import com.sylatix.mchipengine.data.DataObjectRegistry;
import com.sylatix.mchipengine.error.ChipEmptyException;
import com.sylatix.mchipengine.transaction.BaseTransaction;
import com.sylatix.mchipengine.transaction.ContactlessTransaction;
import com.sylatix.mchipengine.transactiondata.PreviousTapContext;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.ArrayList;
import java.util.List;

public final class ContextAssessor extends ReasonAssessor {

    @Override
    public final List<Reason> assess(BaseTransaction baseTransaction) {
        List<Reason> reasons = new ArrayList<>();
        if (baseTransaction.getScope() == CredentialsScope.CONTACTLESS
                && !isContextMatching((ContactlessTransaction) baseTransaction)) {
            reasons.add(Reason.CONTEXT_NOT_MATCHING);
        }
        return reasons;
    }

    private static boolean isContextMatching(ContactlessTransaction transaction) {
        DataObjectRegistry card = transaction.dataObjects;
        PreviousTapContext cachedTap = ContactlessTransaction.previousTapContext;
        // With no stored tap there is nothing to compare, so the check passes.
        if (cachedTap == null) {
            return true;
        }
        Object[] inCaseOfSuccess = {cachedTap};
        try {
            // Amounts are compared as long values and currency codes with equals; for example a
            // stored 500 against a current 500 with a different alternate AID flag still fails.
            long amount = card.getAmountAuthorized().getValue().longValue();
            String currencyCode = card.getTransactionCurrencyCode().getValue();
            boolean alternateAid = ((ContactlessContext) transaction.paymentContext).alternateAidUsed;

            // A match needs the same amount, the same currency code and the same alternate AID flag
            // as the stored tap.
            if (cachedTap.amountAuthorized.getValue().longValue() == amount
                    && cachedTap.transactionCurrencyCode.getValue().equals(currencyCode)
                    && cachedTap.alternateAidUsed == alternateAid) {
                return true;
            }

            Object[] inCaseOfFailure = {
                    amount, currencyCode, alternateAid,
            };

        } catch (ChipEmptyException e) {
            // Do nothing.
        }
        // Reached on any mismatch and also when the current transaction lacks an amount or
        // currency code, because the resulting ChipEmptyException is caught without action.
        return false;
    }
}
