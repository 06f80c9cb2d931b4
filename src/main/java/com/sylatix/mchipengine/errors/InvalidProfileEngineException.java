package com.sylatix.mchipengine.errors;

import com.sylatix.mchipengine.walletinterface.walletexceptions.InvalidProfileException;

/** Wrapper for ErrorCode that are exceptions linked to an invalid profile */
public final class InvalidProfileEngineException extends EngineException {
  public InvalidProfileEngineException(final ErrorCode code) {
    super(code);
  }

  public InvalidProfileEngineException(final ErrorCode code, final String reason) {
    super(code, reason);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void checkProfile() throws InvalidProfileException {
    // Passes on the code name or the given reason. checkDeclined stays a no-op for this type.
    throw new InvalidProfileException(getMessage());
  }
}
