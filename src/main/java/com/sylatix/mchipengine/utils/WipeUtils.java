package com.sylatix.mchipengine.utils;

/**
 * This utility contains static methods to wipe an array or a {@link Wipeable} instance or all the {@link Wipeable}
 * instances in an array.
 *
 */
public enum WipeUtils {
    ;

    /**
     * Sets all the bytes in an array to 0.
     *
     * @param arrayToWipe The array to wipe
     */
    public static void wipe(byte[] arrayToWipe) {
        // A null array is ignored.
        if (arrayToWipe == null)
            return;

        for (int i = 0, len = arrayToWipe.length; i < len; ++i) {
            arrayToWipe[i] = (byte) 0;
        }
    }

    /**
     * Calls the wipe method of a {@link Wipeable} instance.
     *
     * @param elementToWipe The item to wipe
     */
    public static void wipe(Wipeable elementToWipe) {
        if (elementToWipe != null) {
            elementToWipe.wipe();
        }
    }

    /**
     * Calls the wipe method of all the elements in a {@link Wipeable} array.
     *
     * @param arrayWithWipeable Array of {@link Wipeable} objects
     */
    public static void wipe(Wipeable[] arrayWithWipeable) {
        if (arrayWithWipeable != null) {
            for (Wipeable wipeable : arrayWithWipeable) {
                // Unlike wipe(Wipeable), a null element here is not skipped and throws
                // NullPointerException.
                wipeable.wipe();
            }
        }
    }

    /**
     * Calls wipe on every element in iteration order; a null collection does nothing.
     */
    public static void wipe(Iterable<? extends Wipeable> wipeableCollection) {
        if (wipeableCollection != null) {
            for (Wipeable wipeable : wipeableCollection) {
                wipeable.wipe();
            }
        }
    }
}
