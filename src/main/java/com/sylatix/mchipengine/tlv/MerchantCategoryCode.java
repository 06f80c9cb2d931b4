package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;

public class MerchantCategoryCode extends DataElement<Short> {
    /**
     * There is no default data. isTransitMerchant unboxes a null Short, and so throws, until decode
     * runs.
     */
    private MerchantCategoryCode() {}

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F15");
    }

    public static DataElementBuilder<Short> getBuilder() {
        return new DataElementBuilder<Short>() {
            @Override
            public DataElement<Short> create() {
                return new MerchantCategoryCode();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        super.decode(rawBytes);
        // The int from shortFromByteArray is cast to short, which keeps only its low 16 bits. Two
        // input bytes fit exactly; more are refused.
        try {
            setValue((short) ByteUtils.shortFromByteArray(rawBytes.getBytes()));
        } catch (InvalidInputException e) {
            throw new ChipDataException(e.getMessage());
        }
    }

    // codes compared in their BCD form
    public final boolean isTransitMerchant() {
        return value == 0x4111 || value == 0x4131 || value == 0x4784 || value == 0x7523;
    }
}
