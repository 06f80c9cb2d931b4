package com.sylatix.mchipengine.errors;

/** Wrapper for ErrorCode that are exceptions that are NOT initialization errors, NOT DeclinedEngineExceptions, NOT ErrorEngineException */
public final class EngineCodeException extends EngineException {
  /**
   * Message is the code name, and both check methods stay no-ops.
   */
  public EngineCodeException(final ErrorCode code) {
    super(code);
  }
}
