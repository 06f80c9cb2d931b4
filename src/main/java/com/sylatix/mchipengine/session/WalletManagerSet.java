package com.sylatix.mchipengine.session;

import com.sylatix.mchipengine.walletinterface.walletcallbacks.TransactionCredentialsManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletAdviceManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletCdCvmManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletConsentManager;

/**
 * Bundle of the wallet callback implementations.
 */
public final class WalletManagerSet {

    /**
     * Callback for advice handling.
     */
    public WalletAdviceManager adviceManager;
    /**
     * These fields are public and mutable. Holders may replace any manager after construction.
     */
    public WalletCdCvmManager cdCvmManager;
    public WalletConsentManager consentManager;
    public TransactionCredentialsManager credentialsManager;

    /**
     * Creates a WalletManagerSet with the specified managers.
     * @param adviceManager the advice manager
     * @param cdCvmManager the Consumer Device CVM manager
     * @param consentManager the consent manager
     * @param credentialsManager the credentials manager
     */
    public WalletManagerSet(
        final WalletAdviceManager adviceManager,
        final WalletCdCvmManager cdCvmManager,
        final WalletConsentManager consentManager,
        final TransactionCredentialsManager credentialsManager) {
        // The given references are stored as they are, with no null check, so any manager may be
        // null here.
        this.adviceManager = adviceManager;
        this.cdCvmManager = cdCvmManager;
        this.consentManager = consentManager;
        this.credentialsManager = credentialsManager;
    }

}
