package com.sylatix.mchipengine.transactiondata;

import com.sylatix.mchipengine.cardstate.ApplicationTransactionCounter;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * Holds a counter and two byte arrays. The references are stored as passed, with no copy and no
 * null check.
 */
public final class TapPayload {
  public final ApplicationTransactionCounter config;

  public final MChipByteArray first;

  public final MChipByteArray second;

  public TapPayload(
          ApplicationTransactionCounter config, MChipByteArray first, MChipByteArray second) {
    this.config = config;
    this.first = first;
    this.second = second;
  }
}
