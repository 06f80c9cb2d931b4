package com.sylatix.mchipengine.exceptionmanagement;

/**
 * This exception signifies that a mandatory CRT component was not provided.
 * Reported with reason code COMMAND_INCOMPATIBLE.
 */
public class MchipCrtComponentMissingException extends Exception 
{
	/**
	 * This class does not extend MChipEngineException. getAbortReason maps this code to
	 * CARD_ERROR.
	 */
	public ExtendedReasonCode getReasonCode() 
	{  
		return ExtendedReasonCode.COMMAND_INCOMPATIBLE;
	}
}
