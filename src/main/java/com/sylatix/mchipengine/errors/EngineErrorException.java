/*
 * Wraps an ErrorCode; the two-argument form keeps the code but uses the given text as message.
 */
package com.sylatix.mchipengine.errors;

/** Wrapper for ErrorCode that are exceptions */
public final class EngineErrorException extends EngineException {
  public EngineErrorException(final ErrorCode code) {
    super(code);
  }

  public EngineErrorException(final ErrorCode code, final String reason) {
    super(code, reason);
  }

}
