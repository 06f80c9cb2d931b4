package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** The UCAF data format version. */
public enum UcafVersion {
    V0,
    V0_PLUS
}
