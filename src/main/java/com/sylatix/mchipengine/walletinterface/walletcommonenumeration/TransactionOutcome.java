package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** The outcome of a contactless transaction. */
public enum TransactionOutcome {
    AUTHORIZE_ONLINE,
    DECLINE_BY_CARD,
    WALLET_ACTION_REQUIRED
}
