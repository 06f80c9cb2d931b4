package com.sylatix.mchipengine.walletinterface.walletdatatypes;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionOutcome;

/**
 * The record of a completed contactless transaction that the library hands to the wallet.
 */
public interface ContactlessLog {

    TransactionOutcome getTransactionOutcome();

    TerminalInformation getTerminalInformation();

    TransactionInformation getTransactionInformation();

    byte[] getTransactionId();
}
