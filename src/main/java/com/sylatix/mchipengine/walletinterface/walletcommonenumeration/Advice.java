package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** The advice on a transaction: go on, decline, or let the user try again. */
public enum Advice {
    PROCEED,
    DECLINE,
    TRY_AGAIN
}
