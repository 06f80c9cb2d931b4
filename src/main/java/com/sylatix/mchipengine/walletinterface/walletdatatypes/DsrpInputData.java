package com.sylatix.mchipengine.walletinterface.walletdatatypes;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CryptogramDataType;

/**
 * The data of a remote (DSRP) payment that the wallet passes to {@code processDsrp}; amount,
 * currency code, country code and unpredictable number are unsigned big-endian binary (840 is
 * 03 48), the transaction date is BCD YYMMDD.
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
