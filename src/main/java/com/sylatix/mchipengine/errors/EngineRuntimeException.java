/*
 * Unchecked engine exception that carries only a message string.
 */
package com.sylatix.mchipengine.errors;

/** Wrapper for RunTime Exception */
public final class EngineRuntimeException extends RuntimeException {
  public EngineRuntimeException(final String message) {
    super(message);
  }
}
