/*
 * Reports CREDENTIALS_NOT_ACCESSIBLE_WITHOUT_CDCVM when three things hold together: the
 * credentials for this range and scope are subject to CVM, the profile does not always generate a
 * random UMD, and the wallet is not authenticated.
 */
package com.sylatix.mchipengine.assessment.checks.in;

import com.sylatix.mchipengine.assessment.checks.AssessmentCheck;
import com.sylatix.mchipengine.cardprofile.ProfileData;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.TransactionCredentialsManager;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.HostUmdConfig;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionRange;

import java.util.ArrayList;
import java.util.List;

/** A cred check. */
public class CredentialsAccessibleCheck extends AssessmentCheck {

    @Override
    public List<Reason> performCheck(final TransactionContext transactionContext)
            throws MChipEngineException {
        List<Reason> reasons = new ArrayList<>();

        TransactionCredentialsManager transactionCredentialManager =
                transactionContext.getTransactionCredentialsManager();

        TransactionRange transactionRange = transactionContext.getTransactionRange();
        boolean isCdCvmEntered = transactionContext.getAuthenticationManager().isAuthenticated();
        // The credentials manager decides from the transaction range and the credentials scope
        // together.
        boolean areCredentialsSubjectToCvm = transactionCredentialManager.areUmdCredentialsSubjectToCvmFor(
                transactionRange, transactionContext.getCredentialsScope());

        ProfileData profileData;
        if (transactionContext.getCredentialsScope() == CredentialsScope.CONTACTLESS) {
            profileData = transactionContext.getCardProfile().getContactlessData();
        } else {
            profileData = transactionContext.getCardProfile().getDsrpData();
        }

        // True for every host UMD config except ALWAYS_GENERATE_RANDOM_UMD.
        boolean isValidUmdAlwaysRequired = (profileData.getHostUmdConfig()
                != HostUmdConfig.ALWAYS_GENERATE_RANDOM_UMD);

        // All three conditions must hold. With ALWAYS_GENERATE_RANDOM_UMD, with credentials not
        // subject to CVM, or with an authenticated wallet, no reason is added. For example, a
        // contactless transaction whose credentials are subject to CVM, with no CDCVM entered and
        // another UMD config, gets the reason.
        if (isValidUmdAlwaysRequired && areCredentialsSubjectToCvm && !isCdCvmEntered) {
            reasons.add(Reason.CREDENTIALS_NOT_ACCESSIBLE_WITHOUT_CDCVM);
        }

        return reasons;
    }
}
