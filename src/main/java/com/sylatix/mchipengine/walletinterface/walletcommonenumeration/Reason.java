package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** A reason behind the library's advice on a transaction. */
public enum Reason {
    MISSING_CONSENT,
    MISSING_CDCVM,
    INSUFFICIENT_CDCVM,
    INSUFFICIENT_POI_AUTHENTICATION,
    CREDENTIALS_NOT_AVAILABLE,
    CREDENTIALS_NOT_ACCESSIBLE_WITHOUT_CDCVM,
    CONTEXT_NOT_MATCHING,
    TRANSACTION_CONDITIONS_NOT_ALLOWED,
    UNSUPPORTED_TRANSIT
}
