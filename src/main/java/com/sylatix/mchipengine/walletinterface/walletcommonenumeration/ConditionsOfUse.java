package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** Whether the transaction is in the card's country. */
public enum ConditionsOfUse {
    DOMESTIC,
    INTERNATIONAL,
    UNKNOWN
}
