package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** The key the wallet computes a cryptogram with: MD, UMD or a random one. */
public enum KeyType {
    MD,
    UMD,
    RANDOM
}
