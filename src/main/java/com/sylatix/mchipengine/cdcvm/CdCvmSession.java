package com.sylatix.mchipengine.cdcvm;

import com.sylatix.mchipengine.config.TimeoutConfig;
import com.sylatix.mchipengine.config.TimeoutConfigHolder;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletCdCvmManager;

/**
 * Session state for consumer device CVM handling.
 */
public final class CdCvmSession {
    private MChipLogger logger = MChipLoggerInstance.getInstance();
    public WalletCdCvmManager cdCvmManager;
    public TimeoutConfig timeoutConfig;

    public boolean authenticated;

    /**
     * Static, so one value is shared by every session. It stays -1 until some code assigns it.
     */
    public static long lastAuthenticationTime = -1;
    public static SessionCounter counter;

    /**
     * Constructor of CdCvmSession.
     * Creates the shared session counter on first use.
     */
    public CdCvmSession(final WalletCdCvmManager cdCvmManager) {
        this.cdCvmManager = cdCvmManager;
        timeoutConfig = new TimeoutConfigHolder().config;

        // The counter is static and only the first session creates it, so later sessions share its
        // count.
        if (counter == null) {
            counter = new SessionCounter();
        }
    }

    /**
     * Increment the shared session counter.
     */
    public static void incrementCounter() {
        // Needs at least one CdCvmSession to have been built first, because counter is null until
        // then.
        counter.count++;
    }
}
