package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** The interface a transaction ran on. */
public enum TerminalTechnology {
    CONTACTLESS_EMV,
    CONTACTLESS_MAGSTRIPE,
    DSRP_EMV,
    DSRP_UCAF
}
