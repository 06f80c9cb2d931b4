package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** The key context the wallet selects: its valid keys or random ones. */
public enum KeysContext {
    VALID_CONTEXT,
    RANDOM_CONTEXT
}
