package com.sylatix.mchipengine.utils;

import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;

import java.util.List;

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
			byte digit = (byte)(temp % 10);
			if (i % 2 == 0) {
				returnBytes[i/2] = digit;
			}
			else {
				returnBytes[i/2] |= (digit << 4);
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

	/**
	 * Status word from two bytes, big-endian: 0x90, 0x00 gives '\u9000'.
	 */
	public static char twoBytesToChar(byte hi, byte lo) {
		return (char) (((hi & 0xFF) << 8) | (lo & 0xFF));
	}

	/**
	 * Unsigned big-endian binary value: {0x03, 0xE7} gives 999.
	 *
	 * @throws InvalidInputException if the bytes are null or more than 8
	 */
	public static long longFromByteArray(byte[] bytes) throws InvalidInputException {
		if (bytes == null || bytes.length > 8) {
			throw new InvalidInputException("Malformed input: " + (bytes == null ? "null" : bytes.length + " bytes"));
		}
		long value = 0;
		for (byte b : bytes) {
			value = (value << 8) | (b & 0xFF);
		}
		return value;
	}

	/**
	 * Unsigned big-endian value of at most 2 bytes: {0x41, 0x11} gives 0x4111.
	 *
	 * @throws InvalidInputException if the bytes are null or more than 2
	 */
	public static int shortFromByteArray(byte[] bytes) throws InvalidInputException {
		if (bytes == null || bytes.length > 2) {
			throw new InvalidInputException("Malformed input: " + (bytes == null ? "null" : bytes.length + " bytes"));
		}
		return (int) longFromByteArray(bytes);
	}

	/**
	 * A new array holding the arrays one after the other in list order; null elements add
	 * nothing.
	 */
	public static MChipByteArray mergeAndDeepCopy(List<MChipByteArray> arrays) {
		MChipByteArray merged = MChipByteArray.get(0);
		for (MChipByteArray array : arrays) {
			if (array != null) {
				merged.appendBytes(array);
			}
		}
		return merged;
	}

	/**
	 * @param bit 0 is the least significant bit
	 */
	public static boolean getBit(byte value, int bit) {
		return ((value >> bit) & 1) == 1;
	}

	/**
	 * Four bytes, big-endian.
	 */
	public static byte[] intToByteArray(int value) {
		return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	/**
	 * The date as 3 bytes of BCD, YYMMDD (tag 9A).
	 */
	public static MChipByteArray mcmDateToBytes(MChipDate date) {
		return MChipByteArray.of(date.toHexString());
	}

	/**
	 * DOL encoding: each entry's tag followed by its one-byte length, in list order.
	 */
	public static MChipByteArray convertToBytes(List<DolEntry> dolEntries) {
		MChipByteArray dol = MChipByteArray.get(0);
		for (DolEntry entry : dolEntries) {
			dol.appendBytes(MChipByteArray.of(entry.getTag())).appendBytes(MChipByteArray.of((byte) entry.getLength()));
		}
		return dol;
	}

	/**
	 * The encodings of the TLV objects one after the other, in array order.
	 */
	public static MChipByteArray convertToBytes(TlvObject[] tlvObjects) {
		MChipByteArray bytes = MChipByteArray.get(0);
		for (TlvObject tlvObject : tlvObjects) {
			bytes.appendBytes(tlvObject.getBytes());
		}
		return bytes;
	}
}
