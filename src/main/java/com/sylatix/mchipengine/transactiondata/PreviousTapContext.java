/*
 * Keeps the amount, currency code and alternate-AID flag of an earlier tap in public fields that
 * callers read and reassign directly.
 */
package com.sylatix.mchipengine.transactiondata;

import com.sylatix.mchipengine.tlv.AmountAuthorized;
import com.sylatix.mchipengine.tlv.TransactionCurrencyCode;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

/**
 * Mutable holder with public fields. The flag and both references can change after construction.
 */
public final class PreviousTapContext {
  public AmountAuthorized amountAuthorized;
  public TransactionCurrencyCode transactionCurrencyCode;
  public boolean alternateAidUsed;

  /**
   * Stores the references as given, with no null check or copy.
   */
  public PreviousTapContext(
      AmountAuthorized amountAuthorized, TransactionCurrencyCode transactionCurrencyCode, boolean alternateAidUsed) {
    this.amountAuthorized = amountAuthorized;
    this.transactionCurrencyCode = transactionCurrencyCode;
    this.alternateAidUsed = alternateAidUsed;
  }

  @Override
  public String toString() {
    MChipLoggerInstance.getInstance();
    // A null amountAuthorized or transactionCurrencyCode makes toString throw
    // NullPointerException.
    amountAuthorized.toString();
    transactionCurrencyCode.toString();
    String.valueOf(alternateAidUsed);
    return "PreviousTapContext";
  }
}
