/*
 * Implements WalletContactlessTransactionListener with empty callbacks, so the completion logs,
 * abort reasons and exceptions passed in are discarded.
 */
package com.sylatix.mchipengine.utils;

import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletContactlessTransactionListener;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.AbortReason;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.ContactlessLog;

/**
 * Transaction listener that ignores all transaction events.
 */
public class EmptyWalletContactlessTransactionListener implements WalletContactlessTransactionListener {

    @Override
    public void onContactlessTransactionCompleted(ContactlessLog logEntry) {

    }

    /**
     * The exception is neither logged nor rethrown, so an abort reported here leaves no trace.
     */
    @Override
    public void onContactlessTransactionAbort(AbortReason reason, Exception exception) {

    }

    @Override
    public void onContactlessTransactionIncident(Exception exception) {

    }
}
