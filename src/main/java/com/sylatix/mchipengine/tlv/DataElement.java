/*
 * Base for data elements: decode stores the raw bytes through MChipByteArray.of, and each subclass
 * then sets a typed value with setValue. Both fields are null until decode or setValue runs.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.MChipByteArray;

public abstract class DataElement<T> {
    protected MChipByteArray rawBytes;
    protected T value;

    public final T getValue() {
        return value;
    }

    public void decode(MChipByteArray rawBytes) throws ChipDataException {
        this.rawBytes = MChipByteArray.of(rawBytes);
    }

    protected final void setValue(T value) {
        this.value = value;
    }

    public final MChipByteArray getRawBytes() {
        return rawBytes;
    }

    @Override
    public String toString() {
        // Prints only the subclass name, never its bytes or value.
        return getClass().getSimpleName();
    }
}
