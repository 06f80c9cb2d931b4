/*
 * Carries one tap result: the transaction counter, the cryptogram and its cryptogram data, each
 * set once by the constructor and exposed as a public final field.
 */
package com.sylatix.mchipengine.transactiondata;

import com.sylatix.mchipengine.cardstate.ApplicationTransactionCounter;
import com.sylatix.mchipengine.utils.MChipByteArray;

public final class TapPayload {
  public final ApplicationTransactionCounter atc;

  public final MChipByteArray cryptogram;

  public final MChipByteArray cryptogramData;

  public TapPayload(
          ApplicationTransactionCounter atc, MChipByteArray cryptogram, MChipByteArray cryptogramData) {
    this.atc = atc;
    this.cryptogram = cryptogram;
    this.cryptogramData = cryptogramData;
  }
}
