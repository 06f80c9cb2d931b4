/*
 * Base for APDU command handlers: process stores the parsed command, the response context and the
 * logger, and getResponse checks the command against the limits the subclass set through the allow
 * methods before it asks the subclass for a response. Subclasses call the allow methods, normally
 * from their constructor, and implement parseCommand and createResponse. getResponse needs process
 * to have run first, because it reads the stored command and context. getAdvice is a shared helper
 * that turns a list of assessment reasons into an advice value.
 */
package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.ApduCommandHandler;
import com.sylatix.mchipengine.apduprocessing.ApduResponse;
import com.sylatix.mchipengine.apduprocessing.CommandApdu;
import com.sylatix.mchipengine.apduprocessing.ResponseContext;
import com.sylatix.mchipengine.errors.EngineCodeException;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.processing.engine.ContactlessTransactionEngine.State;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Advice;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCommand<T extends CommandApdu> implements ApduCommandHandler {

    protected T command;
    protected MChipLogger logger;
    protected ResponseContext context;
    /**
     * If an allowed-value list is null or empty, that field is not checked at all.
     */
    private List<Byte> allowedCla;
    private List<Byte> allowedLc;
    private List<Byte> allowedLe;
    List<Byte> allowedP1;
    List<Byte> allowedP2;
    List<State> conditions;
    /**
     * When true, getResponse also checks the total command length against Lc. The field is
     * package-visible, so subclasses in this package can switch it off.
     */
    boolean checkCommandLength = true;

    @Override
    public final void process(byte[] apdu, ResponseContext context) throws EngineErrorException {
        command = parseCommand(apdu);
        this.context = context;
        logger = MChipLoggerInstance.getInstance();
    }

    protected final void allowCla(byte cla) {
        // Each allow method builds a new list, so a second call replaces the earlier value instead
        // of adding to it.
        allowedCla = new ArrayList<>();
        allowedCla.add(cla);
    }

    protected final void allowP1(byte p1) {
        allowedP1 = new ArrayList<>();
        allowedP1.add(p1);
    }

    protected final void allowP2(byte p2) {
        allowedP2 = new ArrayList<>();
        allowedP2.add(p2);
    }

    protected final void allowLcRange(byte lcStart, byte lcEnd) {
        // Masking reads both bounds as unsigned, so 0x01 to 0x80 gives 128 values rather than an
        // empty range. If start is above end, the list stays empty and Lc goes unchecked.
        int start = 0xFF & (int) lcStart;
        int end = 0xFF & (int) lcEnd;
        allowedLc = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            allowedLc.add((byte) i);
        }
    }

    protected final void allowLeZero() {
        allowedLe = new ArrayList<>();
        allowedLe.add((byte) 0x00);
    }

    protected final void allowCondition(State state) {
        conditions = new ArrayList<>();
        conditions.add(state);
    }

    protected abstract T parseCommand(byte[] apdu) throws EngineErrorException;
    protected abstract ApduResponse createResponse() throws EngineException;

    @Override
    public final ApduResponse getResponse() throws EngineException {
        //
        // Perform checks specified by derived classes to ensure command is supported
        //
        // Checks run in the order CLA, P1, P2, Lc, Le, length, state. The first mismatch decides
        // the error code.
        if(!validateByteVector(allowedCla, command.getCla()))
        {
            throw new EngineCodeException(ErrorCode.CLASS_NOT_SUPPORTED);
        }
        if(!validateByteVector(allowedP1, command.getP1()))
        {
            throw new EngineCodeException(ErrorCode.WRONG_P1P2_PARAMETERS);
        }
        if(!validateByteVector(allowedP2, command.getP2()))
        {
            throw new EngineCodeException(ErrorCode.WRONG_P1P2_PARAMETERS);
        }
        if(!validateByteVector(allowedLc, (byte)(command.getLc() & 0xFF)))
        {
            throw new EngineCodeException(ErrorCode.INVALID_LC_BYTE);
        }
        if(!validateByteVector(allowedLe, command.getLe()))
        {
            throw new EngineCodeException(ErrorCode.INVALID_LE_BYTE);
        }
        if(checkCommandLength)
        {
            short dataLength = (short) (command.getLc() & 0xFF);
            // The length minus six must equal Lc. For example, Lc 0x03 needs a command length of
            // 9; any other length gives WRONG_COMMAND_LENGTH.
            if((command.getLength() - 2 - 4) != dataLength)
            {
                throw new EngineCodeException(ErrorCode.WRONG_COMMAND_LENGTH);
            }
        }
        if ((conditions != null && !conditions.isEmpty()) &&
            (!conditions.contains(context.engine.state)))
        {
            throw new EngineCodeException(ErrorCode.CONDITIONS_OF_USE_NOT_SATISFIED);
        }

        ApduResponse response = createResponse();
        response.process(context.transaction.transactionContext);
        return response;
    }


    /**
     * An empty list gives PROCEED. Any reason gives TRY_AGAIN, unless the list holds one of the
     * four reasons named below, which forces DECLINE. For example, a list holding only
     * CONTEXT_NOT_MATCHING gives DECLINE.
     */
    protected static Advice getAdvice(List<Reason> reasons) {
        Advice advice = Advice.PROCEED;
        if (!reasons.isEmpty()) {
            advice = Advice.TRY_AGAIN;
            if (reasons.contains(Reason.UNSUPPORTED_TRANSIT)
                    || reasons.contains(Reason.INSUFFICIENT_POI_AUTHENTICATION)
                    || reasons.contains(Reason.TRANSACTION_CONDITIONS_NOT_ALLOWED)
                    || reasons.contains(Reason.CONTEXT_NOT_MATCHING)) {
                advice = Advice.DECLINE;
            }
        }
        return advice;
    }

    private <Type> boolean validateByteVector(List<Byte> vector, Type element)
    {
        // A null or empty list accepts any value; otherwise the value must equal one of the
        // entries.
        if(vector != null && !vector.isEmpty())
        {
            if(!vector.contains(element))
            {
                return false;
            }
        }
        return true;
    }
}
