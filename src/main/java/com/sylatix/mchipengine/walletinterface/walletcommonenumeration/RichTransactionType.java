package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** The kind of transaction, from the transaction type (9C), amount and merchant category. */
public enum RichTransactionType {
    PURCHASE,
    PURCHASE_WITH_CASHBACK,
    CASH,
    REFUND,
    TRANSIT,
    UNKNOWN
}
