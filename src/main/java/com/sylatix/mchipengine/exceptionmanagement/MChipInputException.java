/*
 * Signals invalid input to the engine; its override converts it into InvalidProfileException with
 * a fixed message, dropping the reason code and its text.
 */
package com.sylatix.mchipengine.exceptionmanagement;

import com.sylatix.mchipengine.walletinterface.walletexceptions.InvalidProfileException;

public class MChipInputException extends MChipEngineException 
{

	public MChipInputException(ExtendedReasonCode reasonCode)
	{
		super(reasonCode);
	}

	@Override
	public void ThrowInitializationException() throws InvalidProfileException
	{
		throw new InvalidProfileException("Error during initialization of Mchip Engine");
	}
	
}
