package com.sylatix.mchipengine.exceptionmanagement;

/**
 * List of supported error types targeting both DSRP errors and Mchip Error
 */
public enum ExtendedReasonCode 
{
	/* Error in causing a DSRP exception */
	
	/**
	 * Wallet level exception while attempting
	 * DSRP transaction for which it is currently busy
	 * Abort Reason: Card Error
	 */
	DSRP_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY,
	
	/**
	 * Loaded Profile does not support DSRP
	 * Abort Reason: Card Error
	 */
	ERROR_PROFILE_DOES_NOT_SUPPORT_DSRP_TRANSACTIONS,
	
	/**
	 * Null or incomplete DSRP profile data provided
	 * Abort Reason: Card Error
	 */
	ERROR_MISSING_DRSP_PROFILE_DATA,
	
	/**
	 * DSRP transaction input has invalid data
	 * Abort Reason: Card Error
	 */
	ERROR_DSRP_INPUT_INVALID,
	
	/**
	 * Transaction stopped while it is
	 * being processed in a Wallet Session.
	 * Abort Reason: Wallet Cancel Request 
	 */
	TRANSACTION_STOPPED_BY_WALLET,
	
	/**
	 * Contactless Transaction not possible because the transaction manager is busy
	 * Abort Reason: Card Error
	 */
	CONTACTLESS_TRANSACTION_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY,
	
	/**
	 * Loading Exception. 
	 * Null or empty reference supplied as internal data
	 * Abort Reason: Card Error
	 */
	ERROR_NULL_DATA_SUPPLIED,
	
	/**
	 * Loading Exception. 
	 * Card Profile did not provide required internal data for CDOL1 
	 * Abort Reason: Card Error
	 */
	ERROR_MISSING_CDOL1_DATA,
	
	/**
	 * Loading Exception. 
	 * Card Profile did not provide required internal data for UDOL 
	 * Abort Reason: Card Error
	 */
	ERROR_MISSING_UDOL_DATA,
	
	/**
	 * Loading Exception. 
	 * Card Profile provided invalid  data of FCI
	 * Abort Reason: Card Error
	 */
	ERROR_PROFILE_HAS_INVALID_FCI_DATA,
	
	/**
	 * Loading Exception. 
	 * Card Profile did not provide any required internal data
	 * Abort Reason: Card Error
	 */
	ERROR_EMPTY_CARD_PROFILE_PROVIDED,
	
	/**
	 * Card Profile did not provide the required application capabilities
	 * Abort Reason: Card Error
	 */
	ERROR_MISSING_PROFILE_CAPABILITIES,
	
	/**
	 * Card profile does not support contactless transactions.
	 * AbortReason: Card Error;
	 */
	ERROR_PROFILE_DOES_NOT_SUPPORT_CONTACTLESS_TRANSACTIONS,
	
	/**
	 * Card Profile, that provides support for contactless transactions,
	 * did not provide all the required support information
	 * AbortReason: Card Error
	 */
	ERROR_MISSING_CONTACTLESS_PROFILE_DATA,
	
	/**
	 * Missing primary AID data in profile.
	 * AbortReason: Card Error;
	 */
	ERROR_MISSING_PRIMARY_AID_DATA_IN_PROFILE,
	
	/**
	 * Missing alternate AID data in profile.
	 * AbortReason: Card Error
	 */
	ERROR_MISSING_ALTERNATE_AID_DATA_IN_PROFILE,
	
	/**
	 * Missing AID in profile.
	 * AbortReason: Card Error
	 */
	ERROR_MISSING_AID_IN_PROFILE,
	
	/**
	 * AbortReason: Card Error
	 */
	ERROR_MISSING_CVR_MASK_IN_PROFILE,
	
	/**
	 * AbortReason: Card Error
	 */
	ERROR_MISSING_GPO_RESPONSE_IN_PROFILE,
	
	/**
	 * AbortReason: Card Error
	 */
	ERROR_MISSING_PAYMENT_FCI_IN_PROFILE,
	
	/**
	 * AbortReason: Card Error
	 */
	ERROR_MISSING_CURRENCY_CODE_IN_PROFILE,
	
	/**
	 * AbortReason: Card Error
	 */
	ERROR_MISSING_TRACK_CONSTRUCTION_DATA,
	
	/**
	 * AbortReason: Card Error
	 */
	ERROR_BADLY_FORMED_TRACK_CONSTRUCTION_DATA,
	
	/**
	 * AbortReason: Card Error
	 */
	ERROR_MISSING_ICC_PRIVATE_KEY,
	
	/**
	 * AbortReason: Card Error
	 */
	ERROR_MISSING_ISSUER_APPLICATION_DATA,
	
	/**
	 * AbortReason: Card Error
	 */
	ERROR_MISSING_PPSE_FCI,
	
	/**
	 * AbortReason: Card Error
	 */
	ERROR_MISSING_PIN_IV_CVC3_TRACK2,
	
	
	/**
	 * The codes from here down to ERROR_ISSUER_APPLICATION_DATA_TOO_SHORT have no javadoc.
	 * MChipEngineException.getAbortReason lists each of them by name and maps it to
	 * AbortReason.CARD_ERROR.
	 */
	ERROR_MISSING_PAN, 
	ERROR_MISSING_CARD_COUNTRY_CODE_PAN, 
	ERROR_MISSING_EXPIRATION_DATE, 
	ERROR_MISSING_TRACK2_EQUIVALENT_DATA, 
	ERROR_MISSING_AIP , 
	ERROR_MISSING_PAN_SEQUENCE_NUMBER, 
	ERROR_MISSING_DECLINE_CONDITIONS, 
	ERROR_MISSING_CARD_COUNTRY_CODE, 
	ERROR_MISSING_PAYMENT_ACCOUNT_REFERENCE,
	
	/**
	 * ERROR_PROFILE_HAS_INVALID_GPO_DATA and ERROR_MISSING_RECORD_DATA are also card errors, in
	 * the same case group as the missing-profile codes.
	 */
	ERROR_PROFILE_HAS_INVALID_GPO_DATA, ERROR_MISSING_RECORD_DATA,
	
	ERROR_NULL_COMMON_DATA_SUPPLIED,
	ERROR_NULL_ALTERNATE_AID_SUPPLIED, ERROR_MISSING_CDOL1_RELATED_LENGTH,
	
	/**
	 * This is the last code of the card-error profile group. A new code added here should also get
	 * a case in getAbortReason, even though the default branch would still report CARD_ERROR.
	 */
	ERROR_ISSUER_APPLICATION_DATA_TOO_SHORT,

	
	
	/**
	 * Processing error
	 * Abort Reason: Card Error
	 * */
	PROCESSING_ERROR,
	
	/* Error in reason while causing a Terminal Exception */
	
	/**
	 * Timeout between 2 consecutive commands received
	 * Abort Reason: Terminal Error
	 */
	TERMINAL_INACTIVITY_TIMEOUT,
	
	/**
	 * Wrong length(Lc or Le)  
	 * Abort Reason: Terminal Error
	 */
	WRONG_COMMAND_LENGTH,
	
	/**
	 * Some command invoked on a case parameter
	 * that the APDU does not support
	 * Abort Reason: Terminal Error 
	 */
	ERROR_INVALID_APDU_CASE,
	
	/**
	 * INS not supported.
	 * Abort Reason: Terminal Error
	 * */
	INSTRUCTION_CODE_NOT_SUPPORTED,
	
	/**
	 * CLA not supported.
	 * Abort Reason: Terminal Error
	 */
	CLASS_NOT_SUPPORTED,

	/**
	 * P1-P2 is not supported.
	 * They may be incorrect, Not Supported,
	 * Abort Reason: Terminal Error.
	 */
	WRONG_P1P2_PARAMETERS,
	
	/**
	 * Invalid Lc byte
	 * Abort Reason: Terminal Error
	 */
	INVALID_LC_BYTE,
	
	/**
	 * Invalid Le byte
	 * Abort Reason: Terminal Error
	 */
	INVALID_LE_BYTE,
	
	/**
	 * Invalid/Unexpected APDU Case not matching
	 * AbortReason: Terminal Error
	 */
	INVALID_APDU_CASE,

	/**
	 * File not found
	 * Abort Reason: Terminal Error
	 */
	FILE_NOT_FOUND,
	
	/**
	 * Bad DOL length
	 * Abort Reason: Card Error
	 */
	BAD_DOL_LENGTH,
	
	/**
	 * Card does not have enough conditions satisfied
	 * Abort Reason: Terminal Error
	 */
	CONDITIONS_OF_USE_NOT_SATISFIED,
	
	/**
	 * The undocumented codes from here to TERMINAL_REQUESTED_DECLINE map to
	 * AbortReason.TERMINAL_ERROR only because getAbortReason lists each of them. A new
	 * terminal-side code left out of that switch falls to the default and is reported as
	 * CARD_ERROR.
	 */
	ERROR_INPUT_TAG_IS_WRONG_LENGTH,
	
	ERROR_OUTPUT_DATA_IS_WRONG_LENGTH,
	
	MISSING_TERMINAL_DATA_ELEMENT,
	
	TRANSACTION_NOT_ALLOWED_ON_OFFLINE_TERMINAL,
	
	MISSING_TRANSACTION_OUTPUT_DATA, MISSING_TRANSACTION_DATA_MANAGER,
	
	/**
	 * INVALID_RECORD_NO and RECORD_NOT_FOUND are terminal errors. ERROR_MISSING_RECORD_DATA above
	 * is a card error.
	 */
	INVALID_RECORD_NO, RECORD_NOT_FOUND,
	
	TRANSIT_IS_NOT_SUPPORTED,
	
	
	/**
	 * This is the last code of the terminal group. PERSISTENT_TRANSACTION_CONTEXT_NOT_SUPPORTED
	 * and UNEXPECTED_ERROR below have no case in getAbortReason and reach CARD_ERROR through its
	 * default branch.
	 */
	TERMINAL_REQUESTED_DECLINE,
	
	/* Error in reason while causing a Contactless Exception */ 
	
	/**
	 * Null or empty profile reference supplied
	 * Abort Reason: Terminal Error
	 */
	ERROR_NULL_PROFILE_SUPPLIED, 

	/**
	 * Indicates an attempt to set an unsupported cryptogram type in the CVR
	 * Abort Reason: Terminal Error
	 */
	ATTEMPT_TO_SET_INVALID_CRYPTOGRAM_TYPE_IN_CVR,
	
	/**
	 * Incompatible command received for the indicated transaction type
	 * Abort Reason: Card Error
	 */
	COMMAND_INCOMPATIBLE,
	
	/**
	 * No valid credentials available
	 * Abort Reason: Card Error
	 */
	NO_VALID_CREDENTIALS,
	
	/**
	 * Persistent transaction context is not supported
	 * AbortReason: Card Error
	 */
	PERSISTENT_TRANSACTION_CONTEXT_NOT_SUPPORTED,
	
	/*Other Error Types*/
	UNEXPECTED_ERROR;

}
