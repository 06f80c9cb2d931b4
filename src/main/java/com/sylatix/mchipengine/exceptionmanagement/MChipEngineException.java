/*
 * Base exception of the engine: it holds either an ExtendedReasonCode or an AbortReason, depending
 * on the constructor used, and maps reason codes onto the coarser AbortReason the wallet sees.
 * Subclasses override the two Throw methods to rethrow themselves as wallet-facing exceptions;
 * here those methods do nothing, so a caller can invoke them on any caught engine exception and
 * only the overriding types actually throw.
 */
package com.sylatix.mchipengine.exceptionmanagement;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.AbortReason;
import com.sylatix.mchipengine.walletinterface.walletexceptions.InvalidProfileException;
import com.sylatix.mchipengine.walletinterface.walletexceptions.TransactionDeclinedException;

public class MChipEngineException extends Exception
{
	/**
	 * Set only by the reason-code constructors; it stays null when the exception is built from an
	 * AbortReason, so getReasonCode then returns null.
	 */
	protected ExtendedReasonCode mReasonCode;

	public MChipEngineException(ExtendedReasonCode reasonCode)
	{
		// Without an explicit message, the enum constant's name becomes the message, for example
		// ERROR_MISSING_PAN.
		super(reasonCode.toString());
		mReasonCode = reasonCode;
	}

	public MChipEngineException(ExtendedReasonCode reasonCode, String message)
	{
		super(message);

		mReasonCode = reasonCode;
	}
	
	/**
	 * Set only by the AbortReason constructors; when present it takes priority over the
	 * reason-code mapping in getAbortReason.
	 */
	protected AbortReason mAbortReason; 

	public MChipEngineException(AbortReason abortReason) 
	{
		super(abortReason.toString());
		
		mAbortReason = abortReason;
	}
	
	public MChipEngineException(AbortReason abortReason, String message)
	{
		super(message);
		
		mAbortReason = abortReason;
	}

	public ExtendedReasonCode getReasonCode()
	{
		return mReasonCode;
	}

	/**
	 * No-op by default; MChipInputException and MChipProfileException override it to throw
	 * InvalidProfileException, so callers can invoke it without checking the concrete type.
	 */
	public void ThrowInitializationException() throws InvalidProfileException
	{
		/*	Default do not throw any Exception	*/
	}
	
	/**
	 * No-op by default; MChipDsrpTransactionException overrides it to throw
	 * TransactionDeclinedException.
	 */
	public void ThrowDsrpTransactionException() throws TransactionDeclinedException
	{
		/*	Default do not throw any Exception	*/
	}
	
	/**
	 * Returns the stored abort reason if one was given; otherwise classifies the reason code, so
	 * ERROR_MISSING_PAN gives CARD_ERROR, WRONG_P1P2_PARAMETERS gives TERMINAL_ERROR and
	 * TRANSACTION_STOPPED_BY_WALLET gives WALLET_CANCEL_REQUEST.
	 */
	public AbortReason getAbortReason()
	{
		if(mAbortReason != null)
			return mAbortReason;
		
		// Reached only for exceptions built with a reason code, since mAbortReason is then null;
		// codes with no case, such as PERSISTENT_TRANSACTION_CONTEXT_NOT_SUPPORTED or
		// UNEXPECTED_ERROR, fall to the default.
		switch (mReasonCode) 
		{
		case ERROR_NULL_DATA_SUPPLIED:
		case ERROR_MISSING_CDOL1_DATA:
		case ERROR_MISSING_UDOL_DATA:
		case ERROR_PROFILE_HAS_INVALID_FCI_DATA:
		case ERROR_EMPTY_CARD_PROFILE_PROVIDED:
		case ERROR_MISSING_PROFILE_CAPABILITIES:
		case ERROR_PROFILE_DOES_NOT_SUPPORT_DSRP_TRANSACTIONS:
		case ERROR_MISSING_DRSP_PROFILE_DATA:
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
			return AbortReason.CARD_ERROR;

		case DSRP_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY:
			return AbortReason.CARD_ERROR;

		case ERROR_DSRP_INPUT_INVALID:
			return AbortReason.CARD_ERROR;

		case TRANSACTION_STOPPED_BY_WALLET:
			return AbortReason.WALLET_CANCEL_REQUEST;

		case CONTACTLESS_TRANSACTION_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY:
			return AbortReason.CARD_ERROR;

		case BAD_DOL_LENGTH:
		case PROCESSING_ERROR:
			return AbortReason.CARD_ERROR;

		case TERMINAL_INACTIVITY_TIMEOUT:
		case WRONG_COMMAND_LENGTH:
		case ERROR_INVALID_APDU_CASE:
		case INSTRUCTION_CODE_NOT_SUPPORTED:
		case CLASS_NOT_SUPPORTED:
		case WRONG_P1P2_PARAMETERS:
		case INVALID_LC_BYTE:
		case INVALID_LE_BYTE:
		case INVALID_APDU_CASE:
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

		// Any reason code not listed above, including new enum constants, is treated as a card
		// error.
		default:
			return AbortReason.CARD_ERROR;
		}
	}
}
