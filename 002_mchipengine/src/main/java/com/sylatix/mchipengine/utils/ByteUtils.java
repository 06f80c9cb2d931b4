package com.sylatix.mchipengine.utils;

public enum ByteUtils {
	;

	/**
	 * parseLong throws unless every nibble is a decimal digit.
	 */
	public static long bcdToLong(byte[] bcd) {
		return Long.parseLong(MChipByteArray.of(bcd).toHexString());
	}
	
	/**
	 * 123 gives {0x01, 0x23}: an odd digit count gets a leading zero nibble, and 0 gives an empty
	 * array.
	 */
	public static byte[] longToBcd(long value) {
		long temp = value;
		int numberOfDigits = 0;
		while (temp != 0) {
			numberOfDigits++;
			temp /= 10;
		}
		int numberOfBytes;
		if (numberOfDigits % 2 == 0) {
			numberOfBytes = numberOfDigits / 2;
		}
		else  {
			numberOfBytes = ((numberOfDigits + 1) / 2);
		}
		byte[] returnBytes = new byte[numberOfBytes];
		temp = value;
		for (int i = 0; i < numberOfDigits; i++) {
			byte _temp = (byte)(temp % 10);
			if (i % 2 == 0) {
				returnBytes[i/2] = _temp;
			}
			else {
				returnBytes[i/2] |= (_temp << 4);
			}
			temp /= 10;
		}
		// Digits were stored lowest first; reversing puts the most significant byte first.
		for (int i = 0; i < returnBytes.length/2; i++) {
			byte b = returnBytes[i];
			returnBytes[i] = returnBytes[returnBytes.length - i - 1];
			returnBytes[returnBytes.length - i - 1] = b;
		}
		return returnBytes;
	}
}
