package com.sylatix.mchipengine.walletinterface.walletdatatypes;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CryptogramDataType;

/**
 * The data of a remote (DSRP) payment that the wallet passes to {@code processDsrp}; numeric
 * values are BCD.
 */
public interface DsrpInputData {

    byte[] getAmount();

    byte[] getCurrencyCode();

    byte getTransactionType();

    byte[] getUnpredictableNumber();

    CryptogramDataType getCryptogramType();

    byte[] getTransactionDate();

    byte[] getCountryCode();
}
