/*
 * Flags CREDENTIALS_NOT_ACCESSIBLE_WITHOUT_CDCVM when the UMD credentials need cardholder
 * verification but the device has not authenticated. The credentials manager decides per range and
 * scope whether verification applies, and the profile's host UMD setting for that scope can waive
 * the check.
 */
package com.sylatix.mchipengine.assessment.rules.checks;

import com.sylatix.mchipengine.assessment.rules.ReasonAssessor;
import com.sylatix.mchipengine.cdcvm.CdCvmSession;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.transaction.BaseTransaction;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.TransactionCredentialsManager;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.HostUmdConfig;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionRange;

import java.util.ArrayList;
import java.util.List;

public final class UmdCvmAssessor extends ReasonAssessor {

    @Override
    public final List<Reason> assess(BaseTransaction baseTransaction) throws EngineException {
        TransactionCredentialsManager credentialsManager = baseTransaction.credentialsManager;
        TransactionRange transactionRange = baseTransaction.getTransactionRange();
        CdCvmSession cdCvmContext = baseTransaction.cdCvmSession;
        List<Reason> reasons = new ArrayList<>();
        // Read from the session rather than the device manager, so it holds whatever value was
        // last stored there, such as the one CdcvmAssessor.assess writes.
        boolean cdCvm = cdCvmContext.authenticated;
        boolean umdSubjectToCvm =
                credentialsManager.areUmdCredentialsSubjectToCvmFor(
                        transactionRange, baseTransaction.getScope());
        HostUmdConfig umdConfig =
                (baseTransaction.getScope() == CredentialsScope.CONTACTLESS
                                ? baseTransaction.cardProfile.getContactlessData()
                                : baseTransaction.cardProfile.getDsrpData())
                        .getHostUmdConfig();
        // All three conditions must hold; a config that always generates a random UMD never adds
        // the reason, whatever the verification state.
        if (umdConfig != HostUmdConfig.ALWAYS_GENERATE_RANDOM_UMD && umdSubjectToCvm && !cdCvm) {
            reasons.add(Reason.CREDENTIALS_NOT_ACCESSIBLE_WITHOUT_CDCVM);
        }
        return reasons;
    }
}
