package com.sylatix.mchipengine.walletinterface.walletprofile;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.AccountType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ProductType;

/**
 * Card data shared by the contactless and the DSRP part of the profile. The wallet supplies it.
 */
public interface CommonData {

    /** Card country code, packed BCD (840 is 08 40). Required. */
    byte[] getCardCountryCode();

    /** PAN, packed BCD, padded with at most one 'F' nibble. Required. */
    byte[] getPan();

    AccountType getAccountType();

    ProductType getProductType();

    /** Whether the engine computes a transaction id for each transaction. */
    boolean isTransactionIdRequired();
}
