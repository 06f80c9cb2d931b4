package com.sylatix.mchipengine.errors;

/**
 * list of all error code that can be issued by the MChipLibrary. 
 */
public enum ErrorCode {
  
  /** The DSRP was not possible because the TransactionManager is busy */
  DSRP_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY,
  /** This ChipProfile does not support DSRP transactions */
  ERROR_PROFILE_DOES_NOT_SUPPORT_DSRP_TRANSACTIONS,
  /** The required data for DSRP operations was not provided in the ChipProfile */
  ERROR_MISSING_DRSP_PROFILE_DATA,
  /** The DSRP input is invalid */
  ERROR_DSRP_INPUT_INVALID,
  /** The transaction was stopped by the wallet */
  TRANSACTION_STOPPED_BY_WALLET,
  
  /** Contactless transaction was declined because TransactionManager is busy */
  CONTACTLESS_TRANSACTION_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY,
  /** Null data was supplied */
  ERROR_NULL_DATA_SUPPLIED,
  /** Missing CDOL1 data in profile */
  ERROR_MISSING_CDOL1_DATA,
  /** Missing UDOL data in profile */
  ERROR_MISSING_UDOL_DATA,
  /** Invalid FCI data in profile */
  ERROR_PROFILE_HAS_INVALID_FCI_DATA,
  /** The Card Profile is empty */
  ERROR_EMPTY_CARD_PROFILE_PROVIDED,
  /** Missing capabilities in profile */
  ERROR_MISSING_PROFILE_CAPABILITIES,
  /** the profile does not support contactless transactions */
  ERROR_PROFILE_DOES_NOT_SUPPORT_CONTACTLESS_TRANSACTIONS,
  /** some required field data missing in contactless profile */
  ERROR_MISSING_CONTACTLESS_PROFILE_DATA,
  /** Missing primary AID data in profile */
  ERROR_MISSING_PRIMARY_AID_DATA_IN_PROFILE,
  /** Missing alternate AID data in profile */
  ERROR_MISSING_ALTERNATE_AID_DATA_IN_PROFILE,
  /** Missing AID in profile */
  ERROR_MISSING_AID_IN_PROFILE,
  /** missing CVR mask */
  ERROR_MISSING_CVR_MASK_IN_PROFILE,
  /** missing GPO response */
  ERROR_MISSING_GPO_RESPONSE_IN_PROFILE,
  /** missing Payment fci */
  ERROR_MISSING_PAYMENT_FCI_IN_PROFILE,
  /** missing currency code */
  ERROR_MISSING_CURRENCY_CODE_IN_PROFILE,
  /** missing track construction method */
  ERROR_MISSING_TRACK_CONSTRUCTION_DATA,
  /** track construction method data is badly formatted */
  ERROR_BADLY_FORMED_TRACK_CONSTRUCTION_DATA,
  /** ICC private key missing or invalid */
  ERROR_MISSING_ICC_PRIVATE_KEY,
  /** the IAD is missing */
  ERROR_MISSING_ISSUER_APPLICATION_DATA,
  /** the FCI element for the PPSE is missing */
  ERROR_MISSING_PPSE_FCI,
  /** pin iv, cvc3 or track2 params are missing */
  ERROR_MISSING_PIN_IV_CVC3_TRACK2,
  /** the PAN is missing */
  ERROR_MISSING_PAN,
  /** Not available in ChipProfile */
  ERROR_MISSING_CARD_COUNTRY_CODE_PAN,
  /** Not available in ChipProfile */
  ERROR_MISSING_EXPIRATION_DATE,
  /** Not available in ChipProfile */
  ERROR_MISSING_TRACK2_EQUIVALENT_DATA,
  /** Not available in ChipProfile */
  ERROR_MISSING_AIP,
  /** Not available in ChipProfile */
  ERROR_MISSING_PAN_SEQUENCE_NUMBER,
  /** Not available in ChipProfile */
  ERROR_MISSING_DECLINE_CONDITIONS,
  /** the card country code is missing */
  ERROR_MISSING_CARD_COUNTRY_CODE,
  /** Not available in ChipProfile */
  ERROR_MISSING_PAYMENT_ACCOUNT_REFERENCE,
  /** ChipProfile has invalid GPO data */
  ERROR_PROFILE_HAS_INVALID_GPO_DATA,
  /**
   * Either a fully qualified record or shortened record expected.
   * A general error code to denote missing data
   */
  ERROR_MISSING_RECORD_DATA,
  
  /** The common data was null */
  ERROR_NULL_COMMON_DATA_SUPPLIED,
  /** The alternate AID was null */
  ERROR_NULL_ALTERNATE_AID_SUPPLIED,
  
  /**
   * A variable length tag 
   * (such as one contributing to the contents of the PDOL or CDOL1) is missing.
   */
  ERROR_MISSING_CDOL1_RELATED_LENGTH,
  
  /** Issuer Application Data is too short */
  ERROR_ISSUER_APPLICATION_DATA_TOO_SHORT,
  
  /** general processing error */
  PROCESSING_ERROR,
  
  /** The terminal did not respond within the expected time */
  TERMINAL_INACTIVITY_TIMEOUT,
  /** The length of the APDU received was not what the card was expecting */
  WRONG_COMMAND_LENGTH,
  /** The APDU case is invalid */
  ERROR_INVALID_APDU_CASE,  
  /** Instruction code given is not valid for the current application. */
  INSTRUCTION_CODE_NOT_SUPPORTED,
  /** CLA byte not supported. */
  CLASS_NOT_SUPPORTED,
  /** P1 or P2 parameter given is not supported. */
  WRONG_P1P2_PARAMETERS,
  /** Lc doesn’t match received command length. */
  INVALID_LC_BYTE,
  /** Le is not expected by the card. */
  INVALID_LE_BYTE,
  /** APDU cases 1 (no Lc, no Le), 2 (no Lc, with Le), 3 (with Lc, no Le), 4 (with Lc, with Le) */
  INVALID_APDU_CASE,
  /** Card could not find the requested file from the parameters that were given. */
  FILE_NOT_FOUND,
  /** Requested DOL length is wrong */
  BAD_DOL_LENGTH,
  /** Conditions of use are not satisfied. */
  CONDITIONS_OF_USE_NOT_SATISFIED,
  /** An input tag (related to a terminal data element or card data element) is wrong length. */
  ERROR_INPUT_TAG_IS_WRONG_LENGTH,
  /** Length of output data is wrong. */
  ERROR_OUTPUT_DATA_IS_WRONG_LENGTH,
  /** Missing terminal data element */
  MISSING_TERMINAL_DATA_ELEMENT,
  /** The transaction is not allowed on an offline terminal. */
  TRANSACTION_NOT_ALLOWED_ON_OFFLINE_TERMINAL,
  /** A required output data element of the transaction could not be found. */
  MISSING_TRANSACTION_OUTPUT_DATA,
  /** No transaction data manager is available. */
  MISSING_TRANSACTION_DATA_MANAGER,
  /** Requested record number is invalid. */
  INVALID_RECORD_NO,
  /** Requested record was not found. */
  RECORD_NOT_FOUND,
  
  /** Transit is not supported. */
  TRANSIT_IS_NOT_SUPPORTED,
  
  /** Terminal needs to decline the current transaction. */
  TERMINAL_REQUESTED_DECLINE,
  
  /** The ChipProfileData was null */
  ERROR_NULL_PROFILE_SUPPLIED,
  
  /** Cryptogram types other than AAC,TC and ARQC can not be set in the CVR */
  ATTEMPT_TO_SET_INVALID_CRYPTOGRAM_TYPE_IN_CVR,
  
  /** The provided command is incompatible with this card profile. */
  COMMAND_INCOMPATIBLE,
  
  /** None of the provisioned credentials allow a specific transaction. */
  NO_VALID_CREDENTIALS,
  
  /** A persistent Transaction Context is not supported. */
  PERSISTENT_TRANSACTION_CONTEXT_NOT_SUPPORTED,
  
  /**
   * This error occurs when an unexpected error occurs, not an error in response from card
   */
  UNEXPECTED_ERROR,
}
