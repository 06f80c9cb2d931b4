package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** Whether the amount is below or above the CVM limit. */
public enum TransactionRange {
    LOW_VALUE,
    HIGH_VALUE,
    UNKNOWN
}
