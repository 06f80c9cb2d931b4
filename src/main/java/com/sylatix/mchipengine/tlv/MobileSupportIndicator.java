/*
 * Keeps the first byte of tag 9F7E as a Byte and answers flag queries on its low two bits. The
 * builder's instance starts with a null value, and isSupportedByTheTerminal unboxes it, so decode
 * must run before that query.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;

public class MobileSupportIndicator extends DataElement<Byte> {
    private MobileSupportIndicator() {}

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F7E");
    }

    public static DataElementBuilder<Byte> getBuilder() {
        return new DataElementBuilder<Byte>() {
            @Override
            public DataElement<Byte> create() {
                return new MobileSupportIndicator();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        super.decode(rawBytes);
        // Only byte zero becomes the value; any later bytes remain only in the raw bytes.
        setValue(rawBytes.getByte(0));
    }

    public final boolean isMobileSupported() {
        return ByteUtils.getBit(value, 0);
    }

    public final boolean isCdCvmRequired() {
        return ByteUtils.getBit(value, 1);
    }

    public final boolean isSupportedByTheTerminal() {
        // True if either low bit is set: 0x02 gives 2 & 3 = 2, so true, while 0x04 gives 0, so
        // false.
        return (value & 3) != 0;
    }
}
