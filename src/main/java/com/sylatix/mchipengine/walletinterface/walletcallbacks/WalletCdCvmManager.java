package com.sylatix.mchipengine.walletinterface.walletcallbacks;

/**
 * The wallet's consumer device cardholder verification (CDCVM) state.
 */
public interface WalletCdCvmManager {

    boolean isAuthenticated();

    /**
     * Time of the last successful authentication in epoch milliseconds, negative if none is known.
     */
    long getTimeOfLastAuthentication();

    boolean isCdCvmBlocked();

    boolean isCdCvmEnabled();
}
