package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.ApduCommandHandler;
import com.sylatix.mchipengine.apduprocessing.CommandApdu;
import com.sylatix.mchipengine.apduprocessing.CommandContext;
import com.sylatix.mchipengine.apduprocessing.ResponseApdu;
import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionIncidentException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.transactionmanagement.engine.ContactlessTransactionEngine;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base for command handlers. Subclass constructors set the accepted header values and engine
 * states; execute checks them before executeAfterChecks builds the response. A value list that
 * was never set accepts any value.
 *
 * @param <T> the command APDU type the handler parses
 */
public abstract class ApduCommandHandlerBase<T extends CommandApdu> implements ApduCommandHandler {

    protected T mCommandApdu;
    protected CommandContext mCommandContext;
    protected MChipLogger mLogger;

    private List<Byte> mAllowedClassBytes;
    private List<Byte> mAllowedP1Bytes;
    private List<Byte> mAllowedP2Bytes;
    private List<Byte> mAllowedLcBytes;
    private List<Byte> mAllowedLeBytes;
    private List<ContactlessTransactionEngine.State> mAllowedStates;

    /**
     * When true, the APDU length must equal Lc plus six bytes (header, Lc and Le).
     */
    private boolean mLengthCheckEnabled = true;

    @Override
    public void init(byte[] commandApdu, CommandContext commandContext) throws MChipContactlessTransactionErrorException {
        mCommandContext = commandContext;
        mLogger = MChipLoggerInstance.getInstance();
        mCommandApdu = createCommand(commandApdu);
    }

    /**
     * Checks the header in the order CLA, P1/P2, Lc, Le, length and engine state; the first
     * mismatch decides the reason code. Then runs executeAfterChecks and builds the response.
     */
    @Override
    public ResponseApdu execute() throws MChipEngineException {
        if (!isAllowed(mAllowedClassBytes, mCommandApdu.getCla())) {
            throw new MChipContactlessTransactionIncidentException(ExtendedReasonCode.CLASS_NOT_SUPPORTED);
        }
        if (!isAllowed(mAllowedP1Bytes, mCommandApdu.getP1()) || !isAllowed(mAllowedP2Bytes, mCommandApdu.getP2())) {
            throw new MChipContactlessTransactionIncidentException(ExtendedReasonCode.WRONG_P1P2_PARAMETERS);
        }
        // Lc is checked only when a range is set; a four-byte APDU has no Lc byte and reads as 0.
        if (mAllowedLcBytes != null && !isAllowed(mAllowedLcBytes, mCommandApdu.getLc())) {
            throw new MChipContactlessTransactionIncidentException(ExtendedReasonCode.INVALID_LC_BYTE);
        }
        if (!isAllowed(mAllowedLeBytes, mCommandApdu.getLe())) {
            throw new MChipContactlessTransactionIncidentException(ExtendedReasonCode.INVALID_LE_BYTE);
        }
        // Four header bytes plus one Lc and one Le byte surround the data. A four-byte APDU has
        // no Lc byte, so it fails here too.
        if (mLengthCheckEnabled && (mCommandApdu.getLength() < 5
                || mCommandApdu.getLength() - 6 != (mCommandApdu.getLc() & 0xFF))) {
            throw new MChipContactlessTransactionIncidentException(ExtendedReasonCode.WRONG_COMMAND_LENGTH);
        }
        if (!isAllowed(mAllowedStates, mCommandContext.getContactlessTransactionEngine().getCurrentState())) {
            throw new MChipContactlessTransactionIncidentException(ExtendedReasonCode.CONDITIONS_OF_USE_NOT_SATISFIED);
        }

        final ResponseApdu response = executeAfterChecks();
        // TLV responses hold no bytes until they are built.
        response.build(mCommandContext.getTransactionContext().getEmvOutputTagManager());
        return response;
    }

    /**
     * Cuts the data into the DOL's values, in DOL order, and adds each one to the input tag
     * manager. Without a DOL the data is ignored. The data must be exactly as long as the DOL.
     */
    protected void storeDolValues(List<DolEntry> dolEntries, byte[] data) throws MChipEngineException {
        if (dolEntries == null) {
            return;
        }

        int dolLength = 0;
        for (DolEntry dolEntry : dolEntries) {
            dolLength += dolEntry.getLength();
        }
        if (dolLength != data.length) {
            throw new MChipContactlessTransactionIncidentException(ExtendedReasonCode.WRONG_COMMAND_LENGTH);
        }

        int offset = 0;
        try {
            for (DolEntry dolEntry : dolEntries) {
                byte[] value = Arrays.copyOfRange(data, offset, offset + dolEntry.getLength());
                mCommandContext.getTransactionContext().getEmvInputTagManager().addModel(new TlvObject(MChipByteArray.of(dolEntry.getTag()), MChipByteArray.of(value)));
                offset += dolEntry.getLength();
            }
        } catch (InvalidInputException | InvalidLengthException | InvalidTagException | RuntimeException e) {
            mLogger.e(e, "Cannot store the DOL values");
            throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.CONDITIONS_OF_USE_NOT_SATISFIED);
        }
    }

    /**
     * Parses the command APDU into the handler's command type.
     */
    protected abstract T createCommand(byte[] apdu) throws MChipContactlessTransactionErrorException;

    /**
     * Does the handler's own work once every header check has passed.
     */
    protected abstract ResponseApdu executeAfterChecks() throws MChipEngineException;

    protected void setAllowedClassByte(byte cla) {
        mAllowedClassBytes = new ArrayList<>();
        mAllowedClassBytes.add(cla);
    }

    protected void setAllowedP1Byte(byte p1) {
        mAllowedP1Bytes = new ArrayList<>();
        mAllowedP1Bytes.add(p1);
    }

    /**
     * Both bounds are inclusive and read as unsigned, so 0x01 to 0xFF gives 255 values.
     */
    protected void setAllowedP1ByteRange(byte from, byte to) {
        mAllowedP1Bytes = byteRange(from, to);
    }

    protected void setAllowedP2Byte(byte p2) {
        mAllowedP2Bytes = new ArrayList<>();
        mAllowedP2Bytes.add(p2);
    }

    protected void setAllowedP2Bytes(List<Byte> p2Bytes) {
        mAllowedP2Bytes = p2Bytes;
    }

    /**
     * Both bounds are inclusive and read as unsigned.
     */
    protected void setAllowedLcByteRange(byte from, byte to) {
        mAllowedLcBytes = byteRange(from, to);
    }

    protected void setAllowedLeByte(byte le) {
        mAllowedLeBytes = new ArrayList<>();
        mAllowedLeBytes.add(le);
    }

    protected void setLengthCheckEnabled(boolean lengthCheckEnabled) {
        mLengthCheckEnabled = lengthCheckEnabled;
    }

    /**
     * @param states the engine states the command is accepted in; null or empty accepts any state
     */
    protected void setAllowedStates(List<ContactlessTransactionEngine.State> states) {
        mAllowedStates = states;
    }

    private static List<Byte> byteRange(byte from, byte to) {
        final List<Byte> bytes = new ArrayList<>();
        for (int value = from & 0xFF; value <= (to & 0xFF); value++) {
            bytes.add((byte) value);
        }
        return bytes;
    }

    /**
     * A null or empty list accepts every value.
     */
    private static <E> boolean isAllowed(List<E> allowedValues, E value) {
        return allowedValues == null || allowedValues.isEmpty() || allowedValues.contains(value);
    }
}
