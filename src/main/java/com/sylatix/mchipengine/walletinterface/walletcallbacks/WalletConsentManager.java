package com.sylatix.mchipengine.walletinterface.walletcallbacks;

/**
 * Tells whether the user has given consent to pay.
 */
public interface WalletConsentManager {

    boolean isConsentGiven();
}
