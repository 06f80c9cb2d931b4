/*
 * Implements TransactionCredentialsManager with fixed answers: both methods ignore their
 * arguments, including null ones, and return false.
 */
package com.sylatix.mchipengine.utils;

import com.sylatix.mchipengine.walletinterface.walletcallbacks.TransactionCredentialsManager;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionRange;

/**
 * Credentials manager that reports no valid credentials and never requires CVM for UMD credentials.
 */
public class EmptyTransactionCredentialsManager implements TransactionCredentialsManager {

    @Override
    public boolean areUmdCredentialsSubjectToCvmFor(TransactionRange transactionRange, CredentialsScope scope) {
        // Because false is returned for every range and scope, callers never see a CVM requirement
        // from this manager.
        return false;
    }

    @Override
    public boolean hasValidCredentialsFor(CredentialsScope scope) {
        // Any check for usable credentials through this manager fails, whatever the scope.
        return false;
    }
}
