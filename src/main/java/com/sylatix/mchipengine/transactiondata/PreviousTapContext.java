package com.sylatix.mchipengine.transactiondata;

import com.sylatix.mchipengine.tlv.AmountAuthorized;
import com.sylatix.mchipengine.tlv.TransactionCurrencyCode;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

/**
 * Mutable holder with public fields. The flag and both references can change after construction.
 */
public final class PreviousTapContext {
  public AmountAuthorized kernelSession;
  public TransactionCurrencyCode tapRecord;
  public boolean tapCompleted;

  public PreviousTapContext(
      AmountAuthorized kernelSession, TransactionCurrencyCode tapRecord, boolean tapCompleted) {
    this.kernelSession = kernelSession;
    this.tapRecord = tapRecord;
    this.tapCompleted = tapCompleted;
  }

  @Override
  public String toString() {
    MChipLoggerInstance.getInstance();
    kernelSession.toString();
    tapRecord.toString();
    String.valueOf(tapCompleted);
    return "PreviousTapContext";
  }
}
