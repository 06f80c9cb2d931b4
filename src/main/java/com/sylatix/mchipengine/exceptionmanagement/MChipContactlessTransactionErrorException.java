/*
 * Marks a contactless transaction error by reason code; both constructors pass straight to
 * MChipEngineException, which derives the abort reason.
 */
package com.sylatix.mchipengine.exceptionmanagement;

public class MChipContactlessTransactionErrorException extends MChipEngineException
{

	public MChipContactlessTransactionErrorException(
			ExtendedReasonCode reasonCode)
	{
		super(reasonCode);
	}

	public MChipContactlessTransactionErrorException(
			ExtendedReasonCode reasonCode, String message)
	{
		super(reasonCode, message);
	}

}
