/*
 * Signals a DSRP transaction failure, built from either an abort reason or a reason code, and lets
 * callers turn it into the wallet's TransactionDeclinedException.
 */
package com.sylatix.mchipengine.exceptionmanagement;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.AbortReason;
import com.sylatix.mchipengine.walletinterface.walletexceptions.TransactionDeclinedException;

public class MChipDsrpTransactionException extends MChipEngineException
{

	public MChipDsrpTransactionException(AbortReason abortReason)
	{
		super(abortReason);
	}

	public MChipDsrpTransactionException(AbortReason abortReason,
			String message)
	{
		super(abortReason, message);
	}

	public MChipDsrpTransactionException(ExtendedReasonCode reasonCode)
	{
		super(reasonCode);
	}

	public MChipDsrpTransactionException(ExtendedReasonCode reasonCode,
			String message)
	{
		super(reasonCode, message);
	}
	

	/**
	 * Passes on only the message (the reason code name or abort reason text when no message was
	 * supplied); the reason code and abort reason are not carried into the declined exception.
	 */
	@Override
	public void ThrowDsrpTransactionException()
			throws TransactionDeclinedException
	{
		throw new TransactionDeclinedException(getMessage());
	}


}
