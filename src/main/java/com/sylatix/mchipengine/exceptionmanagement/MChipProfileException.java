/*
 * Signals a card-profile problem; ThrowInitializationException rethrows it as
 * InvalidProfileException carrying this exception's message, so the reason code name or the
 * supplied text reaches the wallet.
 */
package com.sylatix.mchipengine.exceptionmanagement;

import com.sylatix.mchipengine.walletinterface.walletexceptions.InvalidProfileException;

public class MChipProfileException extends MChipEngineException
{

	public MChipProfileException(ExtendedReasonCode reasonCode)
	{
		super(reasonCode);
	}
	
	public MChipProfileException(ExtendedReasonCode reasonCode, String message)
	{
		super(reasonCode, message);
	}
	
	@Override
	public void ThrowInitializationException() throws InvalidProfileException
	{
		throw new InvalidProfileException(getMessage());
	}

}
