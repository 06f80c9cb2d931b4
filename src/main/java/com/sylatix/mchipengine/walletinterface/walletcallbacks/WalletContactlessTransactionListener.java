package com.sylatix.mchipengine.walletinterface.walletcallbacks;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.AbortReason;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.ContactlessLog;

/**
 * Receives the end of each contactless transaction; every call arrives on a background thread.
 */
public interface WalletContactlessTransactionListener {

    void onContactlessTransactionCompleted(ContactlessLog logEntry);

    void onContactlessTransactionAbort(AbortReason reason, Exception exception);

    void onContactlessTransactionIncident(Exception exception);
}
