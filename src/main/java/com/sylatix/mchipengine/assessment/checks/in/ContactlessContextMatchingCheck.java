/*
 * Compares a contactless tap with the previous tap stored in the context and reports
 * CONTEXT_NOT_MATCHING when the authorized amount, the currency code or the alternate-AID
 * selection differ. When there is no previous tap the check passes, and any missing EMV model
 * counts as a mismatch.
 */
package com.sylatix.mchipengine.assessment.checks.in;

import com.sylatix.mchipengine.assessment.checks.AssessmentCheck;
import com.sylatix.mchipengine.emvtags.EmvInputTagManager;
import com.sylatix.mchipengine.emvtags.exceptions.ModelNotFoundException;
import com.sylatix.mchipengine.extendedtransactioninformation.ContactlessExtendedInformationManager;
import com.sylatix.mchipengine.transactionmanagement.context.ContactlessTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.transactionmanagement.models.PreviousTapContext;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.ArrayList;
import java.util.List;

/** A context matching check. */
public class ContactlessContextMatchingCheck extends AssessmentCheck {

    @Override
    public List<Reason> performCheck(final TransactionContext transactionContext) {
        List<Reason> reasons = new ArrayList<>();

        // The && short-circuits, so the context is cast to ContactlessTransactionContext only when
        // the scope is CONTACTLESS; other scopes always pass.
        if (transactionContext.getCredentialsScope() == CredentialsScope.CONTACTLESS
                && !isMatching((ContactlessTransactionContext) transactionContext)) {
            reasons.add(Reason.CONTEXT_NOT_MATCHING);
        }

        return reasons;
    }

    /**
     * Checks that amount, currency code and selected AID match those of the previous tap.
     *
     * @param transactionContext The contactless transaction context.
     * @return true if there is no previous tap or the values match, false otherwise.
     */
    private boolean isMatching(final ContactlessTransactionContext transactionContext) {
        EmvInputTagManager emvInputTagManager = transactionContext.getEmvInputTagManager();
        PreviousTapContext previousTapContext = transactionContext.getPreviousTapContext();

        // A null previous tap leaves nothing to compare with, so the method falls through to true.
        if (previousTapContext != null) {
            mLogger.d(">>> PreviousTapContext=%s", previousTapContext);

            try {
                // Amounts are reduced to long before comparing, so two amounts match when their
                // long values are equal.
                long secondTapAmount = emvInputTagManager.getAuthorizedAmount().getValue()
                        .longValue();
                String secondTapCurrencyCode = emvInputTagManager.getTransactionCurrencyCode()
                        .getValue();
                boolean isAlternateAid =
                        ((ContactlessExtendedInformationManager) transactionContext
                                .getExtendedInformationManager()).isAlternateAidSelected();

                // Any single difference fails: a previous tap of 1000 with the primary AID,
                // against a second tap of 1000 in the same currency with the alternate AID,
                // returns false.
                if (previousTapContext.getAuthorizedAmountModel().getValue().longValue()
                            != secondTapAmount
                        || !previousTapContext.getCurrencyCodeModel().getValue()
                                .equals(secondTapCurrencyCode)
                        || previousTapContext.isAlternateAid()
                                != isAlternateAid) {
                    mLogger.e("Second tap values: amount %s, currencyCode %s, isAlternateAid %s",
                            secondTapAmount, secondTapCurrencyCode, isAlternateAid);

                    return false;
                }
            } catch (ModelNotFoundException e) {
                // A missing amount, currency or tap model is treated as a mismatch rather than a
                // pass.
                return false;
            }
        }

        return true;
    }
}
