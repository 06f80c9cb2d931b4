package com.sylatix.mchipengine.transactiondata;

import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.cardstate.ApplicationTransactionCounter;
import com.sylatix.mchipengine.tlv.UnpredictableNumber;
import com.sylatix.mchipengine.cryptogram.model.IssuerApplicationData;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.UcafVersion;

/**
 * Mutable holder. pan, track2, cryptogram and unpredictableNumber share one type, so passing them
 * in the wrong order still compiles.
 */
public final class DsrpRequestContext {
  public MChipByteArray pan;
  public MChipByteArray track2;
  public MChipByteArray cryptogram;
  public MChipByteArray unpredictableNumber;
  public UnpredictableNumber transactionData;
  public IssuerApplicationData kernelConfig;
  public ApplicationTransactionCounter transactionRecord;
  public DataElement terminalRecord;
  public UcafVersion ucafVersion;

  /**
   * Parameter order differs from field order: transactionRecord comes before transactionData, and
   * kernelConfig comes just before ucafVersion.
   */
  public DsrpRequestContext(
      MChipByteArray pan,
      MChipByteArray track2,
      MChipByteArray cryptogram,
      MChipByteArray unpredictableNumber,
      ApplicationTransactionCounter transactionRecord,
      UnpredictableNumber transactionData,
      DataElement terminalRecord,
      IssuerApplicationData kernelConfig,
      UcafVersion ucafVersion) {
    this.pan = pan;
    this.track2 = track2;
    this.cryptogram = cryptogram;
    this.unpredictableNumber = unpredictableNumber;
    this.transactionRecord = transactionRecord;
    this.transactionData = transactionData;
    this.terminalRecord = terminalRecord;
    this.kernelConfig = kernelConfig;
    this.ucafVersion = ucafVersion;
  }
}
