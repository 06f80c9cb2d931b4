package com.sylatix.mchipengine.config;

/**
 * Provides access to a timeout configuration instance.
 */
public final class TimeoutConfigHolder {

    private final int maxAttempts;
    private final int maxRetries;
    private final int timeoutMillis;
    private final int pollTimeoutMillis;

    public TimeoutConfig config;

    /**
     * Constructor for the instance.
     */
    public TimeoutConfigHolder() {
        // These values match the TimeoutConfig defaults of 3, 3 and five minutes.
        this.maxAttempts = 3;
        this.maxRetries = 3;
        this.timeoutMillis = 300000;
        this.pollTimeoutMillis = 300000;

        // Each holder creates its own TimeoutConfig. The field is public and can be swapped.
        this.config = new TimeoutConfig();
    }

}
