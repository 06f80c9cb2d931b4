package com.sylatix.mchipengine.cryptogram;

/** Exception thrown when the data for the cryptogram input or the Issuer Application Data is invalid */
public final class CryptogramInputException extends Exception {
  /** Creates a new instance */
  public CryptogramInputException(final String message) {
    // The message is the only detail this exception carries, so callers put the offending length
    // or cause in it.
    super(message);
  }
}
