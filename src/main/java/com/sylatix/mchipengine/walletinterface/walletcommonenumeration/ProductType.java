package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** The kind of card product behind the card profile. */
public enum ProductType {
    CONSUMER,
    COMMERCIAL
}
