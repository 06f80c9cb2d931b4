/*
 * Wallet callback that the engine factory puts into every transaction context; it answers
 * credential questions per credentials scope and, for UMD credentials, per transaction range.
 */
package com.sylatix.mchipengine.walletinterface.walletcallbacks;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionRange;

/**
 * The wallet's view of the payment credentials it holds.
 */
public interface TransactionCredentialsManager {

    boolean areUmdCredentialsSubjectToCvmFor(TransactionRange transactionRange, CredentialsScope scope);

    /**
     * Reports whether any usable credentials remain for the scope.
     */
    boolean hasValidCredentialsFor(CredentialsScope scope);
}
