package com.sylatix.mchipengine.config;

/**
 * Holds timeout and retry configuration values.
 */
public final class TimeoutConfig {
    public int maxAttempts;
    public int maxRetries;
    public int timeoutMillis;
    public int pollTimeoutMillis;

    /**
     * Constructor for the instance.
     */
    public TimeoutConfig() {
        // Both timeouts default to 300000 ms, which is five minutes. Attempts and retries both
        // default to 3.
        this.maxAttempts = 3;
        this.maxRetries = 3;
        this.timeoutMillis = 300000;
        this.pollTimeoutMillis = 300000;
    }
}
