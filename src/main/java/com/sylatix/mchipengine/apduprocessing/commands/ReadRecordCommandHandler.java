/*
 * Handles the Read Record command (instruction 0xB2): the constructor sets which class, P1, P2 and
 * engine states the base handler accepts, createCommand wraps the raw bytes, and
 * executeAfterChecks looks up the record addressed by P1 and the SFI in P2. The record comes from
 * the card profile held by the shared transaction context, and a DOL list from it is stored back
 * on that same context. A first record stores its UDOL list, any other record its CDOL list when
 * one is present, and the response always carries the record's tags with both lists.
 */
package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.ApduCommandHandlerFactory;
import com.sylatix.mchipengine.apduprocessing.ResponseApdu;
import com.sylatix.mchipengine.apduprocessing.responses.ReadRecordResponseApdu;
import com.sylatix.mchipengine.cardprofile.ContactlessProfileData;
import com.sylatix.mchipengine.cardprofile.MChipRecord;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionIncidentException;
import com.sylatix.mchipengine.transactionmanagement.context.ContactlessTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.engine.ContactlessTransactionEngine;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Command handler class for Read Record command
 */
public class ReadRecordCommandHandler extends ApduCommandHandlerBase<ReadRecordCommandApdu> {

    static {
        // Runs when the class is loaded, mapping instruction byte 0xB2 to this handler in the
        // factory.
        ApduCommandHandlerFactory.registerCommand((byte) 0xB2, ReadRecordCommandHandler.class);
    }

    public ReadRecordCommandHandler() {
        setAllowedClassByte((byte) 0x00);
        // The range starts at 1, so record number zero is not accepted.
        setAllowedP1ByteRange((byte) 0x01, (byte) 0xFF);
        ArrayList<Byte> allowedP2Bytes = new ArrayList<>();

        int minP2 = 0;
        int maxP2 = 255;

        // Every P2 whose low three bits are 100 binary is allowed, which yields 32 values (0x04,
        // 0x0C up to 0xFC), one for each SFI 0 to 31 held in the upper five bits.
        for (int counter = minP2; counter <= maxP2; counter++) {
            if ((counter & 0x07) == 0x04) {
                allowedP2Bytes.add((byte) counter);
            }
        }

        setAllowedP2Bytes(allowedP2Bytes);

        // Length checking in the base handler is switched off for Read Record.
        setLengthCheckEnabled(false);

        // Read Record is accepted only after a successful application select or once the
        // transaction is initiated.
        setAllowedStates(new ArrayList<ContactlessTransactionEngine.State>() {{
            add(ContactlessTransactionEngine.State.SELECTED);
            add(ContactlessTransactionEngine.State.INITIATED);
        }});
    }

    @Override
    protected ReadRecordCommandApdu createCommand(byte[] apdu) throws MChipContactlessTransactionErrorException {
        return new ReadRecordCommandApdu(apdu);
    }

    @Override
    protected ResponseApdu executeAfterChecks() throws MChipContactlessTransactionIncidentException {
        // get P1, record number
        byte recordNumber = mCommandApdu.getP1();
        // get SFI
        byte sfiNumber = (byte) ((mCommandApdu.getP2() & 0xFF) >>> 3);
        // The SFI is the upper five bits of P2: for P2 0x14, 0x14 >>> 3 gives SFI 2; masking with
        // 0xFF first keeps a P2 such as 0xFC from sign-extending, so it gives 0x1F rather than a
        // negative value.
        mLogger.d("Record number %02X, SFI %02X", recordNumber, sfiNumber);

        // get record value from profile
        ContactlessTransactionContext transactionContext = (ContactlessTransactionContext) mCommandContext.getTransactionContext();
        ContactlessProfileData contactlessData = transactionContext.getCardProfile().getContactlessData();
        // The record is found by both record number and SFI in the contactless profile data.
        MChipRecord mchipRecord = contactlessData.getRecord(recordNumber, sfiNumber);
        mLogger.d("Record value: %s", mchipRecord);

        // build response
        ReadRecordResponseApdu response = new ReadRecordResponseApdu();
        // if first record then handle UDOL, otherwise handle CDOL
        if (mchipRecord.isFirstRecord()) {
            List<DolEntry> udolItems = mchipRecord.getUdolItemsList();

            // The first record's UDOL list is saved on the transaction context as the requested
            // UDOL.
            transactionContext.setRequestedUdolList(udolItems);

            response.set(mchipRecord.getProfileRecordTags(), udolItems, mchipRecord.getCdolItemsList());
        } else {
            List<DolEntry> cdolItems = mchipRecord.getCdolItemsList();

            // if CDOL not null, set requested CDOL
            if (cdolItems != null) {
                // Only a non-null CDOL replaces the requested CDOL, so a record without one leaves
                // any earlier value on the context in place.
                transactionContext.setRequestedCdolList(cdolItems);
            }

            response.set(mchipRecord.getProfileRecordTags(), mchipRecord.getUdolItemsList(), cdolItems);
        }

        return response;
    }
}
