package com.sylatix.mchipengine.utils;

/**
 * Packed BCD conversions: 840 and 08 40.
 */
public enum Bcd {
    ;

    /**
     * 250 gives 02 50: an odd digit count gets a leading zero nibble, and 0 gives an empty array,
     * so callers pad the result to the field length.
     */
    public static byte[] decimalToBcdPacked(long value) {
        return ByteUtils.longToBcd(value);
    }

    /**
     * 08 40 gives 840. Throws NumberFormatException unless every nibble is a decimal digit.
     */
    public static long bcdToDecimal(byte[] bcd) {
        return ByteUtils.bcdToLong(bcd);
    }
}
