package com.sylatix.mchipengine.errors;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.AbortReason;
import com.sylatix.mchipengine.walletinterface.walletexceptions.InvalidProfileException;
import com.sylatix.mchipengine.walletinterface.walletexceptions.TransactionDeclinedException;

/**
 * Parent Class Exception for exceptions thrown by the Engine
 * Provides a method that will convert the error received to the exception that must be thrown to the user.
 */
public class EngineException extends Exception {

  /** Error code associated with this exception */
  protected ErrorCode errorCode;

  /** Abort reason given directly instead of an error code */
  protected AbortReason abortReason;

  /**
   * code must be non-null because its name becomes the message. abortReason stays null.
   */
  public EngineException(final ErrorCode code) {
    super(code.toString());
    errorCode = code;
  }

  public EngineException(final ErrorCode code, final String message) {
    super(message);
    errorCode = code;
  }

  /**
   * reason must be non-null because its name becomes the message. errorCode stays null, so
   * getAbortReason returns reason directly.
   */
  public EngineException(final AbortReason reason) {
    super(reason.toString());
    abortReason = reason;
  }

  public EngineException(final AbortReason reason, final String message) {
    super(message);
    abortReason = reason;
  }

  /**
   * Null for exceptions built from an AbortReason.
   */
  public final ErrorCode getErrorCode() {
    return errorCode;
  }

  /**
   * Converts the error code to the suitable exception that the wallet must throw
   * when the profile is invalid.
   * 
   * @throws InvalidProfileException error fired to wallet if the initialization has failed
   */
  public void checkProfile() throws InvalidProfileException {
    // Nothing
  }
  
  /**
   * convert the pending engine exception to the suitable wallet's exception that must be thrown.
   * 
   * @throws TransactionDeclinedException pending to wallet
   */
  public void checkDeclined() throws TransactionDeclinedException {
    // Nothing
  }
  
  /**
   * Converts the error code to a specific AbortReason.
   * 
   * @return abortReason
   */
  public final AbortReason getAbortReason() {
    // A directly given reason always wins over any mapping of errorCode.
    if (abortReason != null) {
      return abortReason;
    }
    // Reached only when abortReason is null. If errorCode is null too, the switch throws
    // NullPointerException.
    switch (errorCode) {
      case ERROR_PROFILE_HAS_INVALID_FCI_DATA :
      case ERROR_PROFILE_DOES_NOT_SUPPORT_DSRP_TRANSACTIONS:
      case DSRP_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY:
      case ERROR_MISSING_DRSP_PROFILE_DATA:
        // DSRP and invalid FCI profile errors count as card errors.
        return AbortReason.CARD_ERROR;
      case TRANSACTION_STOPPED_BY_WALLET:
        return AbortReason.WALLET_CANCEL_REQUEST;
      // APDU and terminal-side failures, plus a null profile and an invalid CVR cryptogram type,
      // map to TERMINAL_ERROR.
      case TERMINAL_INACTIVITY_TIMEOUT:
      case WRONG_COMMAND_LENGTH:
      case ERROR_INVALID_APDU_CASE:
      case INSTRUCTION_CODE_NOT_SUPPORTED:
      case CLASS_NOT_SUPPORTED:
      case WRONG_P1P2_PARAMETERS:
      case INVALID_LC_BYTE:
      case INVALID_LE_BYTE:
      case INVALID_APDU_CASE :
      case FILE_NOT_FOUND:
      case CONDITIONS_OF_USE_NOT_SATISFIED:
      case ERROR_INPUT_TAG_IS_WRONG_LENGTH:
      case ERROR_OUTPUT_DATA_IS_WRONG_LENGTH:
      case MISSING_TERMINAL_DATA_ELEMENT:
      case TRANSACTION_NOT_ALLOWED_ON_OFFLINE_TERMINAL:
      case MISSING_TRANSACTION_OUTPUT_DATA:
      case MISSING_TRANSACTION_DATA_MANAGER:
      case INVALID_RECORD_NO:
      case RECORD_NOT_FOUND:
      case TRANSIT_IS_NOT_SUPPORTED:
      case TERMINAL_REQUESTED_DECLINE:
      case ERROR_NULL_PROFILE_SUPPLIED:
      case ATTEMPT_TO_SET_INVALID_CRYPTOGRAM_TYPE_IN_CVR:
        return AbortReason.TERMINAL_ERROR;
        
      // These cases share default, so any unlisted code maps to CARD_ERROR. That includes
      // PROCESSING_ERROR, BAD_DOL_LENGTH, UNEXPECTED_ERROR and values added later.
      case CONTACTLESS_TRANSACTION_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY:
      case ERROR_NULL_DATA_SUPPLIED:
      case ERROR_MISSING_CDOL1_DATA:
      case ERROR_MISSING_UDOL_DATA:
      case ERROR_EMPTY_CARD_PROFILE_PROVIDED:
      case ERROR_MISSING_PROFILE_CAPABILITIES:
      case ERROR_PROFILE_DOES_NOT_SUPPORT_CONTACTLESS_TRANSACTIONS:
      case ERROR_MISSING_CONTACTLESS_PROFILE_DATA:
      case ERROR_MISSING_PRIMARY_AID_DATA_IN_PROFILE:
      case ERROR_MISSING_ALTERNATE_AID_DATA_IN_PROFILE:
      case ERROR_MISSING_AID_IN_PROFILE:
      case ERROR_MISSING_CVR_MASK_IN_PROFILE:
      case ERROR_MISSING_GPO_RESPONSE_IN_PROFILE:
      case ERROR_MISSING_PAYMENT_FCI_IN_PROFILE:
      case ERROR_MISSING_CURRENCY_CODE_IN_PROFILE:
      case ERROR_MISSING_TRACK_CONSTRUCTION_DATA:
      case ERROR_BADLY_FORMED_TRACK_CONSTRUCTION_DATA:
      case ERROR_MISSING_ICC_PRIVATE_KEY:
      case ERROR_MISSING_ISSUER_APPLICATION_DATA:
      case ERROR_MISSING_PPSE_FCI:
      case ERROR_MISSING_PIN_IV_CVC3_TRACK2:
      case ERROR_MISSING_PAN:
      case ERROR_MISSING_CARD_COUNTRY_CODE_PAN:
      case ERROR_MISSING_EXPIRATION_DATE:
      case ERROR_MISSING_TRACK2_EQUIVALENT_DATA:
      case ERROR_MISSING_AIP:
      case ERROR_MISSING_PAN_SEQUENCE_NUMBER:
      case ERROR_MISSING_DECLINE_CONDITIONS:
      case ERROR_MISSING_CARD_COUNTRY_CODE:
      case ERROR_MISSING_PAYMENT_ACCOUNT_REFERENCE:      
      case ERROR_PROFILE_HAS_INVALID_GPO_DATA:
      case ERROR_MISSING_RECORD_DATA:
      case ERROR_NULL_COMMON_DATA_SUPPLIED:
      case ERROR_NULL_ALTERNATE_AID_SUPPLIED:
      case ERROR_MISSING_CDOL1_RELATED_LENGTH:
      case ERROR_ISSUER_APPLICATION_DATA_TOO_SHORT:
      case COMMAND_INCOMPATIBLE:
      case NO_VALID_CREDENTIALS:
      default: 
        return AbortReason.CARD_ERROR;
    }
  }
}
