package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** A yes or no that may also be unknown. */
public enum ExtendedBool {
    YES,
    NO,
    UNKNOWN
}
