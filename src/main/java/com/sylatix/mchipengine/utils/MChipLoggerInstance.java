/*
 * Supplies the shared logger that setInstance installed. If none has been set, it creates a logger
 * tagged "MChip".
 */
package com.sylatix.mchipengine.utils;

public class MChipLoggerInstance {
    private static MChipLogger mChipLogger;

    public static MChipLogger getInstance() {
        if (mChipLogger == null) {
            // The new logger is not stored, so each call without a set instance returns a
            // different object.
            return new MChipLogger("MChip");
        } else {
            return mChipLogger;
        }
    }

    public static void setInstance(MChipLogger logger) {
        mChipLogger = logger;
    }
}
