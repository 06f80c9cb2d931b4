package com.sylatix.mchipengine.apduprocessing;

import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionIncidentException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the command handler class registered for each instruction code (INS) and creates a new
 * handler for every incoming command APDU.
 */
public final class ApduCommandHandlerFactory {

    /**
     * Map of INS codes to handler classes. Each handler registers itself in its static
     * initializer, which runs when MChipEngine first constructs it.
     */
    private static final Map<Byte, Class<? extends ApduCommandHandler>> sCommandHandlers = new HashMap<>();

    private ApduCommandHandlerFactory() {
    }

    /**
     * Registers the handler class for an instruction code. A later registration of the same code
     * replaces the earlier one.
     *
     * @param ins          the instruction code
     * @param handlerClass the handler class; it needs a public no-argument constructor
     */
    public static void registerCommand(byte ins, Class<? extends ApduCommandHandler> handlerClass) {
        sCommandHandlers.put(ins, handlerClass);
    }

    /**
     * Creates a new handler for the APDU's instruction code and initializes it with the APDU.
     *
     * @param apdu           the incoming command APDU
     * @param commandContext the context handed to the handler
     * @return the initialized handler, ready to execute
     * @throws MChipEngineException INSTRUCTION_CODE_NOT_SUPPORTED for a null APDU, one too short to
     *         hold INS or an unregistered INS; UNEXPECTED_ERROR if the handler cannot be created;
     *         INVALID_LC_BYTE if the APDU is shorter than its header claims; or what the handler's
     *         init raises
     */
    public static ApduCommandHandler getCommandHandler(byte[] apdu, CommandContext commandContext) throws MChipEngineException {
        final Class<? extends ApduCommandHandler> handlerClass =
                (apdu != null && apdu.length > Iso7816.INS_OFFSET) ? sCommandHandlers.get(apdu[Iso7816.INS_OFFSET]) : null;
        if (handlerClass == null) {
            throw new MChipContactlessTransactionIncidentException(ExtendedReasonCode.INSTRUCTION_CODE_NOT_SUPPORTED);
        }

        final ApduCommandHandler commandHandler;
        try {
            commandHandler = handlerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            MChipLoggerInstance.getInstance().e(e, "Cannot create command handler %s", handlerClass.getSimpleName());
            throw new MChipContactlessTransactionIncidentException(ExtendedReasonCode.UNEXPECTED_ERROR);
        }

        try {
            // An index error while parsing means the data is shorter than the header claims.
            commandHandler.init(apdu, commandContext);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new MChipContactlessTransactionIncidentException(ExtendedReasonCode.INVALID_LC_BYTE);
        }
        return commandHandler;
    }
}
