package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** The form of the DSRP cryptogram data: EMV DE55 or UCAF. */
public enum CryptogramDataType {
    DE55,
    UCAF
}
