package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** The kind of transaction credentials are used for. */
public enum CredentialsScope {
    CONTACTLESS,
    DSRP
}
