package com.sylatix.mchipengine.data;

import com.sylatix.mchipengine.apduprocessing.response.GetProcessingOptionsResponseApdu;
import com.sylatix.mchipengine.assessment.AssessmentConstants;
import com.sylatix.mchipengine.cardstate.ApplicationTransactionCounter;
import com.sylatix.mchipengine.cardstate.BitmaskModel;
import com.sylatix.mchipengine.cardstate.CardVerificationResultsModel;
import com.sylatix.mchipengine.cardstate.CryptogramInformationData;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Transaction Context stores the CVR, reason codes, the ATC and the records that are only available in the
 * scope of the current transaction.
 */
public final class TransactionContext {

  /**
   * A map associating each record's tag with the record.
   */
  private LinkedHashMap<MChipByteArray, DataElement> records;

  /**
   * The one instance of the logger.
   */
  private MChipLogger logger = MChipLoggerInstance.getInstance();

  /**
  * The Card Verification Results (CVR).
  */
  public CardVerificationResultsModel cvr;

  /**
   * Cryptogram Information Data object.
   */
  public CryptogramInformationData cryptogramInfo;
  
  /** The reason codes. */
  public BitmaskModel reasonCodes;

  /**
   * The Application Transaction Counter.
   */
  public ApplicationTransactionCounter atc;

  /**
   * Creates an empty transaction context.
   */
  public TransactionContext() {
    // Keyed by tag; a later record with the same tag replaces the earlier one but keeps its
    // original position.
    this.records = new LinkedHashMap<>();
  }

  /** Add record from SCRP */
  public void addRecord(final DataElement record) {
    records.put(record.tag, record);
  }

  /** Returns the record holding the Application Interchange Profile */
  public DataElement getCurrentRecord() {
    return records.get(GetProcessingOptionsResponseApdu.AIP_TAG);
  }

  public void initProfile(final MChipByteArray issuerApplicationData) {
      // Must run before cryptogram input is built, since that reads cvr.value and expects 6
      // bytes.
      cvr = new CardVerificationResultsModel(issuerApplicationData);
  }

  public void initCryptogram() {
    cryptogramInfo = new CryptogramInformationData();
  }

  /**
  * Sets the reason code bits from the wallet reasons, the authentication result and the card state.
  */
  public void assessReasons(int authenticationResult, boolean isCardBlocked, List<com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason> walletReasonCodes) {
    // Rebuilt on every call, so bits from an earlier assessment never carry over.
    reasonCodes = new BitmaskModel();
    // A null or empty list sets no wallet bits; reasons not listed in the switch set none either.
    if(walletReasonCodes !=null && !walletReasonCodes.isEmpty()) {
      for(Reason code : walletReasonCodes) {
        switch(code) {
            case MISSING_CDCVM:
            case INSUFFICIENT_CDCVM:
            case CREDENTIALS_NOT_ACCESSIBLE_WITHOUT_CDCVM:
              reasonCodes.setBits(1, (byte) 0x01);
              break;
            case MISSING_CONSENT:
              reasonCodes.setBits(1, (byte) 0x02);
              break;
            case CONTEXT_NOT_MATCHING:
              reasonCodes.setBits(1, (byte) 0x08);
              break;
            default: 
        }
      }
    }

    // Decline bit 0x10 in byte 1 is set for either decline result, independently of the wallet
    // reasons.
    if((authenticationResult == AssessmentConstants.VERIFIED || authenticationResult == AssessmentConstants.OVERRIDDEN)) {
      reasonCodes.setBits(1, (byte) 0x10);
    }
    // Must run after the bits above: byte 2 bit 0x01 is set only when none of 0x01, 0x02 or 0x08
    // is set in byte 1. The decline bit 0x10 does not suppress it.
    if(isCardBlocked && (reasonCodes.value.getBytes()[1] & 0x01) != 0x01 && (reasonCodes.value.getBytes()[1] & 0x02) != 0x02 && (reasonCodes.value.getBytes()[1] & 0x08) != 0x08) {
      reasonCodes.setBits(2, (byte) 0x01);
    }

  }

}
