/*
 * Signals a declined transaction, built from either an AbortReason or an ErrorCode, with or
 * without its own message. Its checkDeclined override turns it into a TransactionDeclinedException
 * for the wallet.
 */
package com.sylatix.mchipengine.errors;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.AbortReason;
import com.sylatix.mchipengine.walletinterface.walletexceptions.TransactionDeclinedException;

/** Engine exception for a declined transaction */
public final class DeclinedEngineException extends EngineException {

  public DeclinedEngineException(final AbortReason reason) {
    super(reason);
  }

  public DeclinedEngineException(final AbortReason reason, final String message) {
    super(reason, message);
  }

  public DeclinedEngineException(final ErrorCode errorCode) {
    super(errorCode);
  }

  public DeclinedEngineException(final ErrorCode errorCode, final String message) {
    super(errorCode, message);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void checkDeclined() throws TransactionDeclinedException {
    // Reuses the detail message, which is the given message or else the reason's or code's
    // toString().
    throw new TransactionDeclinedException(getMessage());
  }
  
}
