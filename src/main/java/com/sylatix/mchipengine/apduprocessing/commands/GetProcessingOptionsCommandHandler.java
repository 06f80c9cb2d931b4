package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.ApduCommandHandlerFactory;
import com.sylatix.mchipengine.apduprocessing.CommandApdu;
import com.sylatix.mchipengine.apduprocessing.ResponseApdu;
import com.sylatix.mchipengine.apduprocessing.responses.GetProcessingOptionsResponseApdu;
import com.sylatix.mchipengine.cardprofile.AidSpecificContactlessPaymentData;
import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionIncidentException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.transactionmanagement.context.ContactlessTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.engine.ContactlessTransactionEngine;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Command handler class for Get Processing Options command. The PDOL related data (tag 83) is
 * split along the PDOL of the AID chosen at SELECT into the input tag manager, and the response
 * carries that AID's AIP and AFL.
 */
public class GetProcessingOptionsCommandHandler extends ApduCommandHandlerBase<CommandApdu> {

    private static final MChipByteArray PDOL_RELATED_DATA_TAG = MChipByteArray.of((byte) 0x83);

    static {
        ApduCommandHandlerFactory.registerCommand((byte) 0xA8, GetProcessingOptionsCommandHandler.class);
    }

    /**
     * Accepts class byte 0x80 only, and only commands arriving while the engine is SELECTED, so
     * never straight after a PPSE selection.
     */
    public GetProcessingOptionsCommandHandler() {
        setAllowedClassByte((byte) 0x80);
        setAllowedP1Byte((byte) 0x00);
        setAllowedP2Byte((byte) 0x00);
        setAllowedLeByte((byte) 0x00);
        setAllowedStates(new ArrayList<ContactlessTransactionEngine.State>() {{
            add(ContactlessTransactionEngine.State.SELECTED);
        }});
    }

    @Override
    protected CommandApdu createCommand(byte[] apdu) throws MChipContactlessTransactionErrorException {
        // Only the data field is used, which CommandApdu already reads, so nothing is parsed.
        return new CommandApdu(apdu) {
            @Override
            protected void parse() {
            }
        };
    }

    @Override
    protected ResponseApdu executeAfterChecks() throws MChipEngineException {
        final byte[] commandData = mCommandApdu.getDataC();
        final TlvObject pdolRelatedData;
        try {
            pdolRelatedData = TlvObject.parse(commandData);
        } catch (InvalidInputException | InvalidLengthException | InvalidTagException e) {
            throw new MChipContactlessTransactionIncidentException(ExtendedReasonCode.MISSING_TERMINAL_DATA_ELEMENT);
        }

        // Only tag 83 is accepted, and it must span the whole data field.
        if (!pdolRelatedData.getTag().isEqual(PDOL_RELATED_DATA_TAG)) {
            throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.CONDITIONS_OF_USE_NOT_SATISFIED);
        }
        if (pdolRelatedData.getBytes().getLength() != commandData.length) {
            throw new MChipContactlessTransactionIncidentException(ExtendedReasonCode.WRONG_COMMAND_LENGTH);
        }

        final ContactlessTransactionContext transactionContext = (ContactlessTransactionContext) mCommandContext.getTransactionContext();
        final List<DolEntry> pdolEntries = transactionContext.getAllRequestedPdols();
        final MChipByteArray pdolValues = pdolRelatedData.getValue();
        mLogger.d("PDOL values: %s", pdolValues.toHexString());

        // The PDOL entry lengths must add up to exactly the value length.
        storeDolValues(pdolEntries, pdolValues.getBytes());
        transactionContext.setReceivedPdolValues(pdolValues);

        // AIP and AFL come from the AID chosen at SELECT
        final AidSpecificContactlessPaymentData aidData = transactionContext.getSelectedAidData();

        final GetProcessingOptionsResponseApdu response = new GetProcessingOptionsResponseApdu();
        response.set(aidData.getAip(), aidData.getAfl());

        // Reached only on success, so any exception above leaves the state unchanged.
        mCommandContext.getContactlessTransactionEngine().setCurrentState(ContactlessTransactionEngine.State.INITIATED);

        return response;
    }
}
