/*
 * Reports authentication problems for a transaction according to the CDCVM model in the card
 * profile's contactless or DSRP data. Before choosing a model it refreshes the wallet
 * authentication status and resets transaction counters when required, so these side effects
 * happen on every call. CARD_LIKE looks only at the POI expected user action, and CDCVM_ALWAYS
 * requires an authentication that is sufficient for the transaction range. FLEXIBLE_CDCVM applies
 * the CDCVM_ALWAYS rules except for low value or transit transactions.
 */
package com.sylatix.mchipengine.assessment.checks.in;

import com.sylatix.mchipengine.assessment.checks.AssessmentCheck;
import com.sylatix.mchipengine.authentication.AuthenticationManager;
import com.sylatix.mchipengine.cardprofile.CardProfile;
import com.sylatix.mchipengine.emvtags.exceptions.ModelNotFoundException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CdCvmModel;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExpectedUserActionOnPoi;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.RichTransactionType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionRange;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationCheck extends AssessmentCheck {

    @Override
    public List<Reason> performCheck(final TransactionContext transactionContext)
            throws MChipEngineException {
        List<Reason> reasons = new ArrayList<>();

        AuthenticationManager authenticationManager = transactionContext.getAuthenticationManager();
        CardProfile cardProfile = transactionContext.getCardProfile();

        authenticationManager.refreshWalletAuthenticationStatus();

        authenticationManager.resetTransactionCountersIfRequired();

        CdCvmModel cdCvmModel;

        // Any scope other than CONTACTLESS reads the DSRP profile data.
        if (transactionContext.getCredentialsScope() == CredentialsScope.CONTACTLESS) {
            cdCvmModel = cardProfile.getContactlessData().getCdCvmModel();
        } else {
            cdCvmModel = cardProfile.getDsrpData().getCdCvmModel();
        }

        // Switching on a null model throws NullPointerException, so the profile data must supply
        // one.
        switch (cdCvmModel) {
            case CARD_LIKE:
                reasons.addAll(performCardLikeChecks(transactionContext));
                break;

            case CDCVM_ALWAYS:
                reasons.addAll(performProlongedCdCvmChecks(transactionContext));
                break;

            case FLEXIBLE_CDCVM:
                reasons.addAll(performFlexibleCdCvmChecks(transactionContext));
                break;

            // Other models add no reasons.
            default:
                break;
        }

        return reasons;
    }

    /**
     * Yields at most one reason, and only for a HIGH_VALUE transaction whose expected user action
     * on the POI is NONE.
     */
    private List<Reason> performCardLikeChecks(final TransactionContext transactionContext)
            throws MChipEngineException {
        List<Reason> reasons = new ArrayList<>();

        // -- Applicability check on POI Expected User Action
        // If the transaction requires a strong authentication by POI
        // and the expected user action has a value of "No user action",
        // the POI authentication is reported as insufficient.
        if (transactionContext.getTransactionRange() == TransactionRange.HIGH_VALUE
                && transactionContext.getExtendedInformationManager().getExpectedUserActionOnPoi()
                == ExpectedUserActionOnPoi.NONE) {
            reasons.add(Reason.INSUFFICIENT_POI_AUTHENTICATION);
        }

        return reasons;
    }

    /**
     * The two reasons exclude each other: an unauthenticated wallet gets MISSING_CDCVM only, and
     * sufficiency for the range is checked only once the wallet is authenticated.
     */
    private List<Reason> performProlongedCdCvmChecks(final TransactionContext transactionContext)
            throws MChipEngineException {
        List<Reason> reasons = new ArrayList<>();

        if (!transactionContext.getAuthenticationManager().isAuthenticated()) {
            reasons.add(Reason.MISSING_CDCVM);
        } else if (!transactionContext.getAuthenticationManager().isSufficientlyAuthenticated(
                transactionContext.getTransactionRange())) {
            reasons.add(Reason.INSUFFICIENT_CDCVM);
        }

        return reasons;
    }

    private List<Reason> performFlexibleCdCvmChecks(final TransactionContext transactionContext)
            throws MChipEngineException {
        List<Reason> reasons = new ArrayList<>();

        RichTransactionType transactionType;
        try {
            transactionType = transactionContext.getExtendedInformationManager()
                    .getExtendedTransactionType().getTransactionType();
        } catch (ModelNotFoundException e) {
            // A missing extended transaction type becomes UNKNOWN, which is not TRANSIT, so such a
            // transaction still needs CDCVM unless it is low value.
            transactionType = RichTransactionType.UNKNOWN;
        }

        // For example, a HIGH_VALUE, non-transit transaction with no authentication falls through
        // to the prolonged checks and gets MISSING_CDCVM.
        if (transactionContext.getTransactionRange() == TransactionRange.LOW_VALUE
                || transactionType == RichTransactionType.TRANSIT) {
            return reasons;
        }

        return performProlongedCdCvmChecks(transactionContext);
    }
}
