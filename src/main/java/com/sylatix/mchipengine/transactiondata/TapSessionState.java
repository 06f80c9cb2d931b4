/*
 * Holds the per-tap session state as public mutable fields that any holder can read or replace
 * directly. The constructor copies its seventeen arguments into the same-named fields, in field
 * order. The class also defines shared TLV tag constants that name the data elements a tap deals
 * with.
 */
package com.sylatix.mchipengine.transactiondata;

import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.cardstate.ApplicationTransactionCounter;
import com.sylatix.mchipengine.cardstate.CryptogramInformationData;
import com.sylatix.mchipengine.cryptogram.model.IssuerApplicationData;
import com.sylatix.mchipengine.utils.MChipByteArray;

public final class TapSessionState {
  public MChipByteArray sessionId;
  public IssuerApplicationData kernelConfig;
  public ApplicationTransactionCounter transactionRecord;
  public DataElement terminalRecord;
  public CryptogramInformationData statusCode;
  public int counter;
  public DataElement cardData;
  public DataElement issuerData;
  public DataElement processingData;
  public DataElement responseData;
  public DataElement outcomeData;
  public DataElement finalData;
  public MChipByteArray sessionKey;
  public MChipByteArray sessionIv;
  public DataElement macData;
  public DataElement cryptogramData;
  public DataElement auxData;

  /**
   * Two-byte tags 9F26, 9F34 and 5F34 and the one-byte tag 5A, as EMV defines them. The final
   * keyword fixes only the reference, and MChipByteArray instances offer setByte, so writing to
   * these shared objects would change the tag for every user.
   */
  public static final MChipByteArray APPLICATION_CRYPTOGRAM_TAG = MChipByteArray.of(new byte[]{(byte) 0x9F, 0x26});
  public static final MChipByteArray CVM_RESULTS_TAG = MChipByteArray.of(new byte[]{(byte) 0x9F, 0x34});
  public static final MChipByteArray PAN_SEQUENCE_NUMBER_TAG = MChipByteArray.of(new byte[]{0x5F, 0x34});
  public static final MChipByteArray PAN_TAG = MChipByteArray.of(new byte[]{0x5A});

  /**
   * The parameters follow the field order, but the six DataElement parameters from cardData to
   * finalData and the three from macData to auxData can be swapped without a compile error.
   */
  public TapSessionState(
      MChipByteArray sessionId,
      IssuerApplicationData kernelConfig,
      ApplicationTransactionCounter transactionRecord,
      DataElement terminalRecord,
      CryptogramInformationData statusCode,
      int counter,
      DataElement cardData,
      DataElement issuerData,
      DataElement processingData,
      DataElement responseData,
      DataElement outcomeData,
      DataElement finalData,
      MChipByteArray sessionKey,
      MChipByteArray sessionIv,
      DataElement macData,
      DataElement cryptogramData,
      DataElement auxData) {

    this.sessionId = sessionId;
    this.kernelConfig = kernelConfig;
    this.transactionRecord = transactionRecord;
    this.terminalRecord = terminalRecord;
    this.statusCode = statusCode;
    this.counter = counter;
    this.cardData = cardData;
    this.issuerData = issuerData;
    this.processingData = processingData;
    this.responseData = responseData;
    this.outcomeData = outcomeData;
    this.finalData = finalData;
    this.sessionKey = sessionKey;
    this.sessionIv = sessionIv;
    this.macData = macData;
    this.cryptogramData = cryptogramData;
    this.auxData = auxData;
  }
}
