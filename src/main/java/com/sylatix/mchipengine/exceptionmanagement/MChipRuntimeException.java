/*
 * Unchecked engine exception carrying only a message, with no reason code.
 */
package com.sylatix.mchipengine.exceptionmanagement;

public class MChipRuntimeException extends RuntimeException
{
	public MChipRuntimeException(String msg) 
	{
		super(msg);
	}
}
