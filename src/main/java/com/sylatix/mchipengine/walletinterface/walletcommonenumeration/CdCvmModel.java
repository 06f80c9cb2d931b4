package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** How the profile uses the consumer device cardholder verification (CDCVM). */
public enum CdCvmModel {
    CARD_LIKE,
    CDCVM_ALWAYS,
    FLEXIBLE_CDCVM
}
