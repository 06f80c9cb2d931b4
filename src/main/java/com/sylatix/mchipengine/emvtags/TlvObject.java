package com.sylatix.mchipengine.emvtags;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.emvtags.exceptions.NullInputException;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.Arrays;
import java.util.Collection;

/**
 * A BER-TLV data object: a 1- to 3-byte tag, the encoded length (short form, or 81xx / 82xxxx)
 * and the value. The value of a constructed object is its children's encodings in order.
 */
public class TlvObject {

    private static final int MAX_TAG_LENGTH = 3;
    private static final int MAX_VALUE_LENGTH = 0xFFFF;

    private final MChipByteArray mTag;
    private final MChipByteArray mLength;
    private final MChipByteArray mValue;

    /**
     * Primitive (or pre-encoded) object; tag and value are copied.
     *
     * @throws InvalidTagException    if the tag is null, empty or not a valid BER tag
     * @throws InvalidInputException  if the value is null
     * @throws InvalidLengthException if the value is longer than 65535 bytes
     */
    public TlvObject(MChipByteArray tag, MChipByteArray value) throws InvalidInputException, InvalidLengthException, InvalidTagException {
        if (tag == null || tag.isEmpty() || tagLength(tag.getBytes(), 0) != tag.getLength()) {
            throw new InvalidTagException("Invalid tag: " + tag);
        }
        if (value == null) {
            throw new NullInputException("Null input: value of tag " + tag);
        }
        mTag = MChipByteArray.of(tag);
        mLength = encodeLength(value.getLength());
        mValue = MChipByteArray.of(value);
    }

    /**
     * Constructed object whose value is the encodings of the children in iteration order.
     */
    public TlvObject(MChipByteArray tag, Collection<TlvObject> children) throws InvalidInputException, InvalidLengthException, InvalidTagException {
        this(tag, encodeChildren(children));
    }

    /**
     * Constructed object whose value is the encodings of the children in array order.
     */
    public TlvObject(MChipByteArray tag, TlvObject[] children) throws InvalidInputException, InvalidLengthException, InvalidTagException {
        this(tag, children == null ? null : Arrays.asList(children));
    }

    /**
     * Parses the TLV object at the start of the data. Bytes after it are ignored; compare
     * {@code getBytes().getLength()} with the data length to detect them.
     *
     * @throws InvalidInputException  if the data is null or empty
     * @throws InvalidTagException    if the tag is longer than 3 bytes or cut short
     * @throws InvalidLengthException if the length field is not 1 to 3 bytes or the data is
     *                                shorter than the length says
     */
    public static TlvObject parse(byte[] data) throws InvalidInputException, InvalidLengthException, InvalidTagException {
        if (data == null || data.length == 0) {
            throw new InvalidInputException("No TLV data");
        }
        int tagLength = tagLength(data, 0);
        if (tagLength < 0) {
            throw new InvalidTagException("Invalid tag in " + MChipByteArray.of(data));
        }
        int offset = tagLength;
        if (offset >= data.length) {
            throw new InvalidLengthException("Missing length in " + MChipByteArray.of(data));
        }
        int valueLength = data[offset] & 0xFF;
        offset++;
        if (valueLength > 0x7F) {
            int lengthBytes = valueLength & 0x7F;
            if (lengthBytes < 1 || lengthBytes > 2 || offset + lengthBytes > data.length) {
                throw new InvalidLengthException("Invalid length field in " + MChipByteArray.of(data));
            }
            valueLength = 0;
            for (int i = 0; i < lengthBytes; i++) {
                valueLength = (valueLength << 8) | (data[offset++] & 0xFF);
            }
        }
        if (offset + valueLength > data.length) {
            throw new InvalidLengthException("Value shorter than its length in " + MChipByteArray.of(data));
        }
        return new TlvObject(MChipByteArray.of(Arrays.copyOf(data, tagLength)),
                MChipByteArray.of(Arrays.copyOfRange(data, offset, offset + valueLength)));
    }

    public MChipByteArray getTag() {
        return mTag;
    }

    /**
     * @return the encoded length field, e.g. 81 80 for a 128-byte value
     */
    public MChipByteArray getLength() {
        return mLength;
    }

    /**
     * @return the value; for a constructed object, the encoded children
     */
    public MChipByteArray getValue() {
        return mValue;
    }

    /**
     * @return a new array holding tag, length and value
     */
    public MChipByteArray getBytes() {
        return MChipByteArray.of(mTag).appendBytes(mLength).appendBytes(mValue);
    }

    @Override
    public String toString() {
        return mTag.toHexString() + "|" + mLength.toHexString() + "|" + mValue.toHexString();
    }

    /**
     * @return the number of bytes of the BER tag starting at offset, or -1 if it is longer than 3
     *         bytes or runs past the end of the data
     */
    private static int tagLength(byte[] data, int offset) {
        int length = 1;
        // Low five bits all set: subsequent bytes follow while their top bit is set.
        if ((data[offset] & 0x1F) == 0x1F) {
            do {
                if (offset + length >= data.length || length == MAX_TAG_LENGTH) {
                    return -1;
                }
                length++;
            } while ((data[offset + length - 1] & 0x80) == 0x80);
        }
        return length;
    }

    private static MChipByteArray encodeLength(int length) throws InvalidLengthException {
        if (length <= 0x7F) {
            return MChipByteArray.of((byte) length);
        }
        if (length <= 0xFF) {
            return MChipByteArray.of(new byte[]{(byte) 0x81, (byte) length});
        }
        if (length <= MAX_VALUE_LENGTH) {
            return MChipByteArray.of(new byte[]{(byte) 0x82, (byte) (length >> 8), (byte) length});
        }
        throw new InvalidLengthException("Value too long: " + length);
    }

    private static MChipByteArray encodeChildren(Collection<TlvObject> children) throws NullInputException {
        if (children == null) {
            throw new NullInputException("Null input: children");
        }
        MChipByteArray value = MChipByteArray.get(0);
        for (TlvObject child : children) {
            if (child == null) {
                throw new NullInputException("Null input: child");
            }
            value.appendBytes(child.getBytes());
        }
        return value;
    }
}
