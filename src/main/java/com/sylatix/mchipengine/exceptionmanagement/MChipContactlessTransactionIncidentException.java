/*
 * Marks a contactless transaction incident by reason code; it adds nothing beyond its type,
 * relying on MChipEngineException for messages and abort reasons.
 */
package com.sylatix.mchipengine.exceptionmanagement;

public class MChipContactlessTransactionIncidentException extends MChipEngineException
{

	public MChipContactlessTransactionIncidentException(
			ExtendedReasonCode reasonCode)
	{
		super(reasonCode);
	}
	
	public MChipContactlessTransactionIncidentException(
			ExtendedReasonCode reasonCode, String message)
	{
		super(reasonCode, message);
	}
	

}
