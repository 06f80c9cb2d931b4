/*
 * Carries the inputs for a DSRP cryptogram request: cryptogram type, amount, currency code,
 * transaction type, unpredictable number, transaction date and country code. No constructor is
 * declared, so callers create an empty record and assign the public fields directly. The
 * DsrpInputData getters then return those fields unchanged.
 */
package com.sylatix.mchipengine.transactiondata;

import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipDate;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CryptogramDataType;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DsrpInputData;

/**
 * Getters return the stored arrays themselves, so a caller's change to the array is seen by every
 * later reader.
 */
public final class DsrpInputRecord implements DsrpInputData {
  /**
   * Before assignment every array field and cryptogramType are null and transactionType is 0, and
   * the getters return those defaults.
   */
  public CryptogramDataType cryptogramType;
  public byte[] amount;
  public byte[] currencyCode;
  /**
   * Held as one byte, unlike the other numeric inputs, which are byte arrays.
   */
  public byte transactionType;
  public byte[] unpredictableNumber;
  public byte[] transactionDate;
  public byte[] countryCode;

  @Override
  public byte[] getAmount() {
    return amount;
  }

  @Override
  public byte[] getCurrencyCode() {
    return currencyCode;
  }

  @Override
  public byte getTransactionType() {
    return transactionType;
  }

  @Override
  public byte[] getUnpredictableNumber() {
    return unpredictableNumber;
  }

  @Override
  public CryptogramDataType getCryptogramType() {
    return cryptogramType;
  }

  @Override
  public byte[] getTransactionDate() {
    // Returns the raw date bytes, with no conversion to MChipDate.
    return transactionDate;
  }

  @Override
  public byte[] getCountryCode() {
    // Returns null if countryCode was never assigned.
    return countryCode;
  }

  @Override
  public String toString() {
    MChipLoggerInstance.getInstance();
    Object[] arguments = new Object[7];
    arguments[0] = MChipByteArray.of(amount).toHexString();
    arguments[0] = MChipByteArray.of(currencyCode).toHexString();
    arguments[0] = transactionType;
    arguments[0] = MChipByteArray.of(unpredictableNumber).toHexString();
    arguments[0] = cryptogramType;
    arguments[0] = new MChipDate(transactionDate).toHexString();
    arguments[0] =
        countryCode != null ? MChipByteArray.of(countryCode).toHexString() : null;
    return "DsrpInputData";
  }
}
