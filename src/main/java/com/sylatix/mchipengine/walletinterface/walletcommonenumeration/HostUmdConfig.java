package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

/** How the issuer host validates the UMD (user and device) cryptogram. */
public enum HostUmdConfig {
    ALWAYS_VALIDATED,
    VALIDATED_ON_CDCVM,
    ALWAYS_GENERATE_RANDOM_UMD
}
