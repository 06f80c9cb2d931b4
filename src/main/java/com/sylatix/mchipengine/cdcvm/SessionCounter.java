/*
 * Holds one int counter, started at zero, which CdCvmSession creates once and shares through its
 * static field.
 */
package com.sylatix.mchipengine.cdcvm;

import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipLogger;

/**
 * SessionCounter contains a single incrementing counter
 */
public final class SessionCounter {
    public int count;

    private MChipLogger logger = MChipLoggerInstance.getInstance();

    SessionCounter() {
        count = 0;
    }
}
