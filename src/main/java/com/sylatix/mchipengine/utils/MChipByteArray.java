package com.sylatix.mchipengine.utils;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * Mutable byte array value. Equality and hash code follow the content, so instances can be used as
 * map keys and looked up with fresh instances such as {@code MChipByteArray.of("9F6B")}.
 */
public final class MChipByteArray implements Wipeable {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private byte[] mData;

    private MChipByteArray(byte[] data) {
        mData = data;
    }

    /**
     * @param bytes the bytes to hold; the instance holds a copy
     */
    public static MChipByteArray of(byte[] bytes) {
        return new MChipByteArray(bytes.clone());
    }

    /**
     * Decodes a hexadecimal string of even length, upper or lower case: "9F6B" gives 9F 6B.
     */
    public static MChipByteArray of(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd length hex string: " + hex);
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Invalid hex string: " + hex);
            }
            data[i] = (byte) ((hi << 4) | lo);
        }
        return new MChipByteArray(data);
    }

    public static MChipByteArray of(byte value) {
        return new MChipByteArray(new byte[]{value});
    }

    /**
     * Two bytes, big-endian: the status word '\u9000' gives 90 00.
     */
    public static MChipByteArray of(char value) {
        return new MChipByteArray(new byte[]{(byte) (value >> 8), (byte) value});
    }

    /**
     * An independent copy of the other array.
     */
    public static MChipByteArray of(MChipByteArray other) {
        return new MChipByteArray(other.mData.clone());
    }

    /**
     * @param length the number of bytes, all zero
     */
    public static MChipByteArray get(int length) {
        return new MChipByteArray(new byte[length]);
    }

    /**
     * @return a copy of the content
     */
    public byte[] getBytes() {
        return mData.clone();
    }

    public int getLength() {
        return mData.length;
    }

    public byte getByte(int index) {
        return mData[index];
    }

    public void setByte(int index, byte value) {
        mData[index] = value;
    }

    /**
     * Copies all of src into this array from offset on; the array does not grow.
     */
    public void setBytes(int offset, byte[] src) throws InvalidInputException {
        setBytes(offset, src, 0, src.length);
    }

    /**
     * Copies src[srcOffset, srcOffset + length) into this array from dstOffset on; the array does
     * not grow.
     *
     * @throws InvalidInputException if either range lies outside its array
     */
    public void setBytes(int dstOffset, byte[] src, int srcOffset, int length) throws InvalidInputException {
        if (src == null) {
            throw new InvalidInputException("Null input: src");
        }
        if (length < 0 || dstOffset < 0 || srcOffset < 0
                || dstOffset + length > mData.length || srcOffset + length > src.length) {
            throw new InvalidInputException("Invalid range: dstOffset=" + dstOffset + ", srcOffset="
                    + srcOffset + ", length=" + length + ", size=" + mData.length + ", src size=" + src.length);
        }
        System.arraycopy(src, srcOffset, mData, dstOffset, length);
    }

    /**
     * @return a new array holding the bytes [from, to)
     * @throws IndexOutOfBoundsException if the range lies outside this array
     */
    public MChipByteArray copyOfRange(int from, int to) {
        if (from < 0 || from > to || to > mData.length) {
            throw new IndexOutOfBoundsException("Range [" + from + ", " + to + ") out of bounds for length " + mData.length);
        }
        return new MChipByteArray(Arrays.copyOfRange(mData, from, to));
    }

    /**
     * Appends the other array's bytes to this one.
     *
     * @return this array
     */
    public MChipByteArray appendBytes(MChipByteArray other) {
        byte[] data = Arrays.copyOf(mData, mData.length + other.mData.length);
        System.arraycopy(other.mData, 0, data, mData.length, other.mData.length);
        mData = data;
        return this;
    }

    /**
     * Appends the two bytes of the char, big-endian.
     */
    public void appendChar(char value) {
        appendBytes(of(value));
    }

    /**
     * @return a new array with pad bytes in front up to length bytes, or a copy if this array is
     *         already that long
     */
    public MChipByteArray padLeading(int length, byte pad) {
        if (mData.length >= length) {
            return of(this);
        }
        byte[] data = new byte[length];
        int padLength = length - mData.length;
        Arrays.fill(data, 0, padLength, pad);
        System.arraycopy(mData, 0, data, padLength, mData.length);
        return new MChipByteArray(data);
    }

    public boolean isEmpty() {
        return mData.length == 0;
    }

    /**
     * @return true if the other array holds the same bytes; false for null
     */
    public boolean isEqual(MChipByteArray other) {
        return other != null && Arrays.equals(mData, other.mData);
    }

    /**
     * @return upper-case hex, two characters per byte, "" when empty
     */
    public String toHexString() {
        char[] chars = new char[mData.length * 2];
        for (int i = 0; i < mData.length; i++) {
            chars[2 * i] = HEX_DIGITS[(mData[i] >> 4) & 0x0F];
            chars[2 * i + 1] = HEX_DIGITS[mData[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * @return eight '0'/'1' characters per byte, most significant bit first, bytes separated by a
     *         space: 00 7E gives "00000000 01111110"
     */
    public String toBinaryString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mData.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            for (int bit = 7; bit >= 0; bit--) {
                sb.append(((mData[i] >> bit) & 1) == 1 ? '1' : '0');
            }
        }
        return sb.toString();
    }

    public String toUtf8String() {
        return new String(mData, StandardCharsets.UTF_8);
    }

    /**
     * @return standard Base64 with '=' padding and no line breaks
     */
    public String toBase64String() {
        return Base64.getEncoder().encodeToString(mData);
    }

    /**
     * Zeroes every byte; the length is kept.
     */
    @Override
    public void wipe() {
        WipeUtils.wipe(mData);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MChipByteArray && Arrays.equals(mData, ((MChipByteArray) other).mData);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mData);
    }

    @Override
    public String toString() {
        return toHexString();
    }
}
