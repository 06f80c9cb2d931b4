package com.sylatix.mchipengine.exceptionmanagement;

/**
 * This exception signifies that no valid credentials are available.
 * Reported with reason code NO_VALID_CREDENTIALS.
 */

public class MchipEngineNoValidCredentialsException extends Exception
{
	/**
	 * This class does not extend MChipEngineException. getAbortReason maps this code to
	 * CARD_ERROR.
	 */
	public ExtendedReasonCode getReasonCode() 
	{
		return ExtendedReasonCode.NO_VALID_CREDENTIALS;
	}
}
