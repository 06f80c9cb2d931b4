/*
 * Holds tag 9F4E with a value that is the MChipByteArray passed to decode, while the base stores
 * the raw bytes. Only the builder creates instances, because the constructor is private.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.MChipByteArray;

public class MerchantNameLocation extends DataElement<MChipByteArray> {
    /**
     * No seed data: getValue and getRawBytes return null until decode runs.
     */
    private MerchantNameLocation() {}

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F4E");
    }

    public static DataElementBuilder<MChipByteArray> getBuilder() {
        return new DataElementBuilder<MChipByteArray>() {
            @Override
            public DataElement<MChipByteArray> create() {
                return new MerchantNameLocation();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        super.decode(rawBytes);
        setValue(rawBytes);
    }
}
