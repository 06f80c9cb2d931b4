package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** The kind of account behind the card profile. */
public enum AccountType {
    CREDIT,
    DEBIT,
    PREPAID
}
