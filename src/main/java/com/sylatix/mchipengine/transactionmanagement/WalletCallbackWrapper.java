/*
 * Bundles the advice, CDCVM, consent and transaction-credentials callbacks into one object, so a
 * single reference carries all four wallet hooks. The constructor is the only writer of the four
 * fields, and each getter reads one of them back.
 */
package com.sylatix.mchipengine.transactionmanagement;

import com.sylatix.mchipengine.walletinterface.walletcallbacks.TransactionCredentialsManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletAdviceManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletCdCvmManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletConsentManager;

/**
 * Holds the four wallet callbacks given at construction. There are no setters, so they stay fixed
 * for the wrapper's lifetime. Nulls are stored as given.
 */
public class WalletCallbackWrapper {
    private WalletAdviceManager mWalletAdviceManager;
    private WalletCdCvmManager mWalletCdCvmManager;
    private WalletConsentManager mWalletConsentManager;
    private TransactionCredentialsManager mTransactionCredentialsManager;

    /**
     * The references are stored, not copied, so any state changed inside a callback object is seen
     * by every holder of this wrapper.
     */
    public WalletCallbackWrapper(WalletAdviceManager walletAdviceManager,
                                 WalletCdCvmManager walletCdCvmManager,
                                 WalletConsentManager walletConsentManager,
                                 TransactionCredentialsManager transactionCredentialsManager) {
        mWalletAdviceManager = walletAdviceManager;
        mWalletCdCvmManager = walletCdCvmManager;
        mWalletConsentManager = walletConsentManager;
        mTransactionCredentialsManager = transactionCredentialsManager;
    }

    /**
     * Each getter returns the exact reference it was given, including null, so a caller must check
     * before invoking a callback that may not have been supplied.
     */
    public WalletAdviceManager getWalletAdviceManager() {
        return mWalletAdviceManager;
    }

    public WalletCdCvmManager getWalletCdCvmManager() {
        return mWalletCdCvmManager;
    }

    public WalletConsentManager getWalletConsentManager() {
        return mWalletConsentManager;
    }

    public TransactionCredentialsManager getTransactionCredentialsManager() {
        return mTransactionCredentialsManager;
    }

}
