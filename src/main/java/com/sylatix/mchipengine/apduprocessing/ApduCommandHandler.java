package com.sylatix.mchipengine.apduprocessing;

import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;

/**
 * Interface defining the structure of a mChip Engine Command Handler which handles the processing of
 * a specific command. Different commands will require different handler implementations which
 * are responsible for handling incoming commands.
 * A handler implements one pair: init/execute (CommandContext, ResponseApdu) or
 * process/getResponse (ResponseContext, ApduResponse). The pair it does not implement throws
 * UnsupportedOperationException.
 */
public interface ApduCommandHandler {

    /**
     * Initialize and validate any incoming command data
     * @param commandApdu the incoming command APDU data
     * @param commandContext supply the command with the current context so it can access the
     *                       contextual data it requires
     * @throws MChipContactlessTransactionErrorException if any errors occur during
     *         command initialization which must be identified to the calling application
     */
    default void init(byte[] commandApdu, CommandContext commandContext) throws MChipContactlessTransactionErrorException {
        throw new UnsupportedOperationException("init is not implemented by " + getClass().getName());
    }

    /**
     * Execute the command
     * @return the result of executing the command
     * @throws MChipEngineException if the command cannot be executed
     */
    default ResponseApdu execute() throws MChipEngineException {
        throw new UnsupportedOperationException("execute is not implemented by " + getClass().getName());
    }

    /**
     * Process the APDU command.
     * @param command The incoming APDU command.
     * @param passed Additional data passed by caller
     * @throws EngineErrorException Error processing command.
     */
    default void process(byte[] command, ResponseContext passed) throws EngineErrorException {
        throw new UnsupportedOperationException("process is not implemented by " + getClass().getName());
    }

    /**
     * Get the response to the APDU command.
     * @return The APDU response
     * @throws EngineException - Error building the response
     */
    default ApduResponse getResponse() throws EngineException {
        throw new UnsupportedOperationException("getResponse is not implemented by " + getClass().getName());
    }
}
