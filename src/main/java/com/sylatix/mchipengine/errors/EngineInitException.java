/*
 * Signals a failed engine initialization for an ErrorCode; checkProfile passes it on to the wallet
 * as an InvalidProfileException.
 */
package com.sylatix.mchipengine.errors;

import com.sylatix.mchipengine.walletinterface.walletexceptions.InvalidProfileException;

/**
 * Engine initialization error
 */
public final class EngineInitException extends EngineException {
  public EngineInitException(final ErrorCode code) {
    super(code);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void checkProfile() throws InvalidProfileException {
    // The message is fixed, so the error code is not carried over.
    throw new InvalidProfileException("Error during initialization of Mchip Engine");
  }
}
