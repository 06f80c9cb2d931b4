/*
 * Decides whether the transaction's conditions are allowed by comparing decline condition bytes
 * from the card profile with transaction data, and adds TRANSACTION_CONDITIONS_NOT_ALLOWED when
 * they hit. Contactless transactions take their bytes from the alternate or the primary AID data.
 * Magstripe ones test one bit of the first PPMS decline byte, and other contactless ones test the
 * CVR. DSRP and other scopes compare the DSRP decline conditions with the CVR, and whenever the
 * relevant bytes are null the transaction is allowed.
 */
package com.sylatix.mchipengine.assessment.checks.in;

import com.sylatix.mchipengine.assessment.checks.AssessmentCheck;
import com.sylatix.mchipengine.emvtags.models.output.CardVerificationResultsModel;
import com.sylatix.mchipengine.extendedtransactioninformation.ContactlessExtendedInformationManager;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ConditionsOfUse;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.ArrayList;
import java.util.List;

public class TransactionConditionsAllowedCheck extends AssessmentCheck {

    @Override
    public List<Reason> performCheck(final TransactionContext transactionContext) {
        CardVerificationResultsModel cardVerificationResultsModel =
                transactionContext.getEmvOutputTagManager().getCardVerificationResultsModel();

        if (transactionContext.getCredentialsScope() == CredentialsScope.CONTACTLESS) {
            MChipByteArray ciacDecline;
            MChipByteArray ciacDeclineOnPpms;
            if (((ContactlessExtendedInformationManager) transactionContext.getExtendedInformationManager())
                    .isAlternateAidSelected()) {
                ciacDecline =
                        transactionContext.getCardProfile().getContactlessData().getAlternateAidData().getDeclineConditions();
                ciacDeclineOnPpms =
                        transactionContext.getCardProfile().getContactlessData().getAlternateAidData()
                                .getDeclineConditionsOnPpms();
            } else {
                ciacDecline =
                        transactionContext.getCardProfile().getContactlessData().getPrimaryAidData().getDeclineConditions();
                ciacDeclineOnPpms =
                        transactionContext.getCardProfile().getContactlessData().getPrimaryAidData()
                                .getDeclineConditionsOnPpms();
            }

            // A magstripe transaction with null PPMS conditions, or a non-magstripe one with null
            // decline conditions, falls through to the allowed result below.
            if (transactionContext.isMagstripe() && ciacDeclineOnPpms != null) {
                // if no match found between CIAC and PPMS then it's allowed
                boolean isInternational = (transactionContext.getExtendedInformationManager()
                        .isInternationalTransaction() == ConditionsOfUse.INTERNATIONAL);
                if (isInternational) {
                    // Only the first byte is read. A first byte of 6 has bit value 4 set, so an
                    // international transaction is refused, while a domestic one with first byte 4
                    // gives 4 & 2 = 0 and is allowed.
                    return buildReasons((ciacDeclineOnPpms.getByte(0) & 4) != 4);
                } else {
                    return buildReasons((ciacDeclineOnPpms.getByte(0) & 2) != 2);
                }
            } else if (!transactionContext.isMagstripe() && ciacDecline != null) {
                // if no match found between CIAC and CVR then it's allowed
                return buildReasons(
                        !isCiacDeclineMatchFound(ciacDecline, cardVerificationResultsModel));
            }
        } else {
            MChipByteArray ciacDecline = transactionContext.getCardProfile().getDsrpData().getDeclineConditions();

            if (ciacDecline != null) {
                return buildReasons(!isCiacDeclineMatchFound(
                        ciacDecline, cardVerificationResultsModel));
            }
        }

        //if no ciac data is available we assume the transaction conditions are allowed
        return buildReasons(true);
    }

    /**
     * Returns true at the first byte pair that shares any set bit, pairing decline byte i with CVR
     * byte 3 + i. For example, decline bytes [0, 8] with CVR byte 4 equal to 12 give 12 & 8 = 8,
     * which is a match; an empty decline array never matches.
     */
    private boolean isCiacDeclineMatchFound(final MChipByteArray ciacDecline,
                                            final CardVerificationResultsModel cardVerificationResult) {
        MChipByteArray cvrValue = cardVerificationResult.getValue();

        for (int i = 0; i < ciacDecline.getLength(); ++i) {
            if ((cvrValue.getByte(3 + i) & ciacDecline.getByte(i)) != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * The list holds at most this one reason.
     */
    private List<Reason> buildReasons(final boolean areTransactionConditionsAllowed) {
        List<Reason> reasons = new ArrayList<>();
        if (!areTransactionConditionsAllowed) {
            reasons.add(Reason.TRANSACTION_CONDITIONS_NOT_ALLOWED);
        }

        return reasons;
    }
}
