package com.sylatix.mchipengine.data;

import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.error.ChipStateException;
import com.sylatix.mchipengine.error.ChipValueException;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A BER-TLV data object: a {@link TlvObject} with its tag and value in public fields. TLV errors
 * come out as chip exceptions: a bad tag as ChipDataException, a bad length as ChipStateException
 * and missing input as ChipValueException.
 */
public final class DataElement {

    public final MChipByteArray tag;

    /** The value; for a constructed object, the encoded children. */
    public final MChipByteArray value;

    private final TlvObject mTlvObject;

    public DataElement(final MChipByteArray tag, final MChipByteArray value)
            throws ChipDataException, ChipStateException, ChipValueException {
        this(build(() -> new TlvObject(tag, value)));
    }

    /** A constructed object whose value is the children's encodings in iteration order. */
    public DataElement(final MChipByteArray tag, final Collection<DataElement> children)
            throws ChipDataException, ChipStateException, ChipValueException {
        this(tag, children == null ? null : children.toArray(new DataElement[0]));
    }

    /** A constructed object whose value is the children's encodings in array order. */
    public DataElement(final MChipByteArray tag, final DataElement[] children)
            throws ChipDataException, ChipStateException, ChipValueException {
        this(build(() -> new TlvObject(tag, toTlvObjects(children))));
    }

    private DataElement(final TlvObject tlvObject) {
        mTlvObject = tlvObject;
        tag = tlvObject.getTag();
        value = tlvObject.getValue();
    }

    /** Parses the data object at the start of the data; bytes after it are ignored. */
    public static DataElement parse(final byte[] data)
            throws ChipValueException, ChipDataException, ChipStateException {
        return new DataElement(build(() -> TlvObject.parse(data)));
    }

    /**
     * The profile's TLV objects as data elements, in the same order. The map is a new one, so
     * adding to it leaves the profile's map as it is.
     */
    public static LinkedHashMap<MChipByteArray, DataElement> of(final Map<MChipByteArray, TlvObject> tlvObjects) {
        final LinkedHashMap<MChipByteArray, DataElement> elements = new LinkedHashMap<>();
        for (final Map.Entry<MChipByteArray, TlvObject> entry : tlvObjects.entrySet()) {
            elements.put(entry.getKey(), new DataElement(entry.getValue()));
        }
        return elements;
    }

    /** @return the length of the whole encoding: tag, length and value */
    public int getLength() {
        return encode().getLength();
    }

    /** @return a new array holding tag, length and value */
    public MChipByteArray encode() {
        return mTlvObject.getBytes();
    }

    @Override
    public String toString() {
        return mTlvObject.toString();
    }

    private static TlvObject[] toTlvObjects(final DataElement[] children) {
        if (children == null) {
            return null;
        }
        final TlvObject[] tlvObjects = new TlvObject[children.length];
        for (int i = 0; i < children.length; i++) {
            // A null child stays null, and TlvObject refuses it.
            tlvObjects[i] = children[i] == null ? null : children[i].mTlvObject;
        }
        return tlvObjects;
    }

    private interface TlvSource {
        TlvObject get() throws InvalidInputException, InvalidLengthException, InvalidTagException;
    }

    private static TlvObject build(final TlvSource source)
            throws ChipDataException, ChipStateException, ChipValueException {
        try {
            return source.get();
        } catch (InvalidTagException e) {
            throw new ChipDataException(e.getMessage());
        } catch (InvalidLengthException e) {
            throw new ChipStateException(e.getMessage());
        } catch (InvalidInputException e) {
            throw new ChipValueException(e.getMessage());
        }
    }
}
