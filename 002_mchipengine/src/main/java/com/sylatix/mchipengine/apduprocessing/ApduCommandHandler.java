package com.sylatix.mchipengine.apduprocessing;

import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.EngineException;

/**
 * Handler for processing APDU commands.
 */
public interface ApduCommandHandler {
  /**
   * Process the APDU command.
   * @param command The incoming APDU command.
   * @param passed Additional data passed by caller
   * @throws EngineErrorException Error processing command.
   */
  void process(byte[] command, ResponseContext passed) throws EngineErrorException;

  /**
   * Get the response to the APDU command.
   * @return The APDU response
   *
   * @throws EngineException - Error building the response
   */
  ApduResponse getResponse() throws EngineException;
}
