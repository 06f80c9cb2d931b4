package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** Why a contactless transaction was aborted. */
public enum AbortReason {
    CARD_ERROR,
    TERMINAL_ERROR,
    WALLET_CANCEL_REQUEST
}
