package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** What the terminal asks the transaction for: authorization (ARQC) or authentication (AAC). */
public enum Purpose {
    AUTHORIZE,
    AUTHENTICATE,
    UNKNOWN
}
