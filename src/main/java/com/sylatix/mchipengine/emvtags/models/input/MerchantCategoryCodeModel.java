/*
 * Wraps a merchant category tag by reading its raw bytes into a short through ByteUtils, and tells
 * whether that short matches one of four fixed codes. The builder yields an empty instance, so
 * setValue must run before isTransitMerchant, since mValue is null until then.
 */
package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * The type MerchantCategoryCodeModel
 */

public class MerchantCategoryCodeModel extends EmvInputTagModelBase<Short> {

    /**
     * The code units of these chars hold the digits as hex nibbles, so they compare numerically
     * with the short read from the raw bytes.
     */
    public static final char MERCHANT_CATEGORY_CODE_TRANSIT_4111 = '\u4111';
    public static final char MERCHANT_CATEGORY_CODE_TRANSIT_4131 = '\u4131';
    public static final char MERCHANT_CATEGORY_CODE_TRANSIT_4784 = '\u4784';
    public static final char MERCHANT_CATEGORY_CODE_TRANSIT_7523 = '\u7523';

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F15");
    }

    private MerchantCategoryCodeModel() {
    }

    /**
     * Gets a model builder
     *
     * @return  ModelBuilder
     */
    public static ModelBuilder<Short> getBuilder() {
        return new ModelBuilder<Short>() {
            @Override
            public EmvInputTagModelBase<Short> newInstance() {
                return new MerchantCategoryCodeModel();
            }
        };
    }

    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        super.setValue(newValue);
        // Only a short is kept as the decoded value, and the full bytes stay available through
        // getRawValue.
        super.setProtectedValue((short) ByteUtils.shortFromByteArray(newValue.getBytes()));
    }

    /**
     * @return {@code true} if the transaction is transit.
     * {@code false} otherwise.
     */
    public boolean isTransitMerchant() {
        // mValue unboxes to short and each char widens to int, so this is a numeric comparison,
        // not a reference one; a null mValue throws NullPointerException.
        return mValue == MERCHANT_CATEGORY_CODE_TRANSIT_4111
                || mValue == MERCHANT_CATEGORY_CODE_TRANSIT_4131
                || mValue == MERCHANT_CATEGORY_CODE_TRANSIT_4784
                || mValue == MERCHANT_CATEGORY_CODE_TRANSIT_7523
        ;
    }
}
