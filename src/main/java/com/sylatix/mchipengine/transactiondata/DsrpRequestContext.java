package com.sylatix.mchipengine.transactiondata;

import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.cardstate.ApplicationTransactionCounter;
import com.sylatix.mchipengine.tlv.UnpredictableNumber;
import com.sylatix.mchipengine.cryptogram.model.IssuerApplicationData;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.UcafVersion;

/**
 * Mutable holder. panSequenceNumber, cryptogram, arqcToSign and cardVerificationResults share one
 * type, so passing them in the wrong order still compiles.
 */
public final class DsrpRequestContext {
  public MChipByteArray panSequenceNumber;
  public MChipByteArray cryptogram;
  public MChipByteArray arqcToSign;
  public MChipByteArray cardVerificationResults;
  public UnpredictableNumber unpredictableNumber;
  public IssuerApplicationData issuerApplicationData;
  public ApplicationTransactionCounter atc;
  public DataElement aipRecord;
  public UcafVersion ucafVersion;

  /**
   * Parameter order differs from field order: atc comes before unpredictableNumber, and
   * issuerApplicationData comes just before ucafVersion.
   */
  public DsrpRequestContext(
      MChipByteArray panSequenceNumber,
      MChipByteArray cryptogram,
      MChipByteArray arqcToSign,
      MChipByteArray cardVerificationResults,
      ApplicationTransactionCounter atc,
      UnpredictableNumber unpredictableNumber,
      DataElement aipRecord,
      IssuerApplicationData issuerApplicationData,
      UcafVersion ucafVersion) {
    this.panSequenceNumber = panSequenceNumber;
    this.cryptogram = cryptogram;
    this.arqcToSign = arqcToSign;
    this.cardVerificationResults = cardVerificationResults;
    this.atc = atc;
    this.unpredictableNumber = unpredictableNumber;
    this.aipRecord = aipRecord;
    this.issuerApplicationData = issuerApplicationData;
    this.ucafVersion = ucafVersion;
  }
}
