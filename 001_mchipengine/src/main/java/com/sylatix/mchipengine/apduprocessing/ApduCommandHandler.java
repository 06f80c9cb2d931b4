package com.sylatix.mchipengine.apduprocessing;

import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;

/**
 * Interface defining the structure of a mChip Engine Command Handler which handles the processing of
 * a specific command. Different commands will require different handler implementations which
 * are responsible for handling incoming commands.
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
    void init(byte[] commandApdu, CommandContext commandContext) throws MChipContactlessTransactionErrorException;

    /**
     * Execute the command
     * @return the result of executing the command
     * @throws MChipEngineException if the command cannot be executed
     */
    ResponseApdu execute() throws MChipEngineException;
}
