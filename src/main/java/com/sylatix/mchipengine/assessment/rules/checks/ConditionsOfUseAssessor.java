/*
 * Checks a transaction against the card profile's decline conditions and returns
 * TRANSACTION_CONDITIONS_NOT_ALLOWED when they forbid it. Contactless transactions take the
 * conditions from the alternate or primary AID data, depending on the payment context; magstripe
 * ones test one bit of the acceptance flags chosen by the conditions of use, while the others test
 * the decline mask against the card verification results. Non-contactless transactions use only
 * the DSRP mask, and a null mask or null flags allows the transaction.
 */
package com.sylatix.mchipengine.assessment.rules.checks;

import com.sylatix.mchipengine.assessment.rules.ReasonAssessor;
import com.sylatix.mchipengine.context.ContactlessContext;
import com.sylatix.mchipengine.cardstate.CardVerificationResultsModel;
import com.sylatix.mchipengine.transaction.BaseTransaction;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ConditionsOfUse;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.ArrayList;
import java.util.List;

public final class ConditionsOfUseAssessor extends ReasonAssessor {

    @Override
    public final List<Reason> assess(BaseTransaction baseTransaction) {
        CardVerificationResultsModel cardVerificationResults =
                baseTransaction.transactionContext.cvr;
        MChipByteArray mask;
        if (baseTransaction.getScope() == CredentialsScope.CONTACTLESS) {
            MChipByteArray flags;
            // The cast requires a contactless-scope transaction to carry a ContactlessContext as
            // its payment context.
            if (((ContactlessContext) baseTransaction.paymentContext).alternateAidUsed) {
                mask = baseTransaction.cardProfile.getContactlessData().getAlternateAidData().getDeclineConditions();
                flags = baseTransaction.cardProfile.getContactlessData().getAlternateAidData().getDeclineConditionsOnPpms();
            } else {
                mask = baseTransaction.cardProfile.getContactlessData().getPrimaryAidData().getDeclineConditions();
                flags = baseTransaction.cardProfile.getContactlessData().getPrimaryAidData().getDeclineConditionsOnPpms();
            }
            // Magstripe transactions are judged by the acceptance flags instead of the CVR
            // mask. Null flags allow everything.
            if (baseTransaction.magstripe) {
                if (flags == null) {
                    return allowedReasons(true);
                }
                if (baseTransaction.paymentContext.getConditionsOfUse() == ConditionsOfUse.INTERNATIONAL) {
                    // International use tests bit 0x04 of the first flag byte and other use tests
                    // 0x02; a set bit disallows, so flags starting 0x06 reject both cases while
                    // 0x00 allows both.
                    return allowedReasons((flags.getByte(0) & 0x04) != 0x04);
                }
                return allowedReasons((flags.getByte(0) & 0x02) != 0x02);
            } else if (mask == null) {
                return allowedReasons(true);
            }
            return allowedReasons(!matchesAnyMask(mask, cardVerificationResults));
        } else {
            mask = baseTransaction.cardProfile.getDsrpData().getDeclineConditions();
            return allowedReasons(
                    mask == null || !matchesAnyMask(mask, cardVerificationResults));
        }
    }

    /**
     * Mask byte i is ANDed with CVR byte i + 3, so the CVR must hold at least the mask length plus
     * three bytes; for a two-byte mask, bytes 3 and 4 are tested and any shared set bit counts as
     * a match.
     */
    private static boolean matchesAnyMask(
            MChipByteArray mask, CardVerificationResultsModel cardVerificationResults) {
        MChipByteArray cvr = cardVerificationResults.value;
        for (int i = 0; i < mask.getLength(); i++) {
            if ((mask.getByte(i) & cvr.getByte(i + 3)) != 0x00) {
                return true;
            }
        }
        return false;
    }

    /**
     * True yields an empty list and false a list with the single reason.
     */
    private static List<Reason> allowedReasons(boolean rule) {
        List<Reason> reasons = new ArrayList<>();
        if (!rule) {
            reasons.add(Reason.TRANSACTION_CONDITIONS_NOT_ALLOWED);
        }
        return reasons;
    }
}
