/*
 * Handles READ RECORD, registered under INS B2. It finds a contactless record in the card profile
 * by record number (P1) and SFI (the upper five bits of P2), and returns that record's tags with
 * its UDOL and CDOL lists. Along the way it updates the transaction's DOL lists: template records
 * replace udolEntries, and other records replace cdolEntries when they carry one. Reads are
 * accepted in both the SELECTED and INITIATED states, so they may come before or after GET
 * PROCESSING OPTIONS.
 */
package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.ApduResponse;
import com.sylatix.mchipengine.apduprocessing.CommandApdu;
import com.sylatix.mchipengine.apduprocessing.CommandRegistry;
import com.sylatix.mchipengine.apduprocessing.response.ReadRecordResponseApdu;
import com.sylatix.mchipengine.cardprofile.MChipRecord;
import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.errors.EngineCodeException;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionIncidentException;
import com.sylatix.mchipengine.processing.engine.ContactlessTransactionEngine.State;
import com.sylatix.mchipengine.transaction.ContactlessTransaction;

import java.util.ArrayList;

public class ReadRecordCommand extends AbstractCommand {
    static {
        CommandRegistry.register((byte) 0xB2, ReadRecordCommand.class);
    }

    /**
     * Only CLA 00 is allowed. Record number 0 is excluded from P1, so P1 ranges from 1 to 255.
     */
    public ReadRecordCommand() {
        super();
        this.allowCla((byte) 0x00);

        this.allowedP1 = new ArrayList<>();
        for ( int i = 1; i <= 255; i++ ) {
            this.allowedP1.add( ( byte ) i );
        }

        this.allowedP2 = new ArrayList<>();
        for ( int i = 0; i <= 255; i++ ) {
            // The low three bits of P2 must be 100, which gives 32 values: 0x04, 0x0C and so on up
            // to 0xFC. For example, 0x14 & 0x07 = 4 is accepted and SFI 2 is read, while 0x10 &
            // 0x07 = 0 is rejected.
            if ( ( i & 0x07 ) == 0x04 ) {
                this.allowedP2.add( ( byte ) i );
            }
        }

        this.checkCommandLength = false;

        // An anonymous list subclass that holds the two states in which a record read is allowed.
        this.conditions = new ArrayList< State >() {{
            add( State.SELECTED );
            add( State.INITIATED );
        }};
    }

    @SuppressWarnings("boxing")
    @Override
    protected final ApduResponse createResponse() throws EngineCodeException {
        final byte recordNumber = this.command.getP1();
        // The upper five bits of P2 are the SFI, for example 0x14 >>> 3 = 2.
        final byte sfi = (byte) ((this.command.getP2() & 0xFF) >>> 3);

        final ContactlessTransaction aTx = ( ContactlessTransaction ) this.context.transaction;
        final MChipRecord recordEntry;
        try {
            // Any lookup failure for this record number and SFI is reported to the terminal as
            // record not found.
            recordEntry = aTx.cardProfile.getContactlessData().getRecord( recordNumber, sfi );
        } catch ( final MChipContactlessTransactionIncidentException e ) {
            throw new EngineCodeException( ErrorCode.RECORD_NOT_FOUND );
        }

        final ReadRecordResponseApdu response = new ReadRecordResponseApdu();
        // Template records replace udolEntries. Other records replace cdolEntries only when they
        // carry one, so an earlier value survives otherwise.
        if ( recordEntry.isFirstRecord() ) {
            aTx.udolEntries = recordEntry.getUdolItemsList();

            // Both branches build the same response; they differ only in which transaction DOL
            // list they update.
            response.configure(
                    DataElement.of( recordEntry.getProfileRecordTags() ),
                    recordEntry.getUdolItemsList(),
                    recordEntry.getCdolItemsList() );
        } else {
            if ( recordEntry.getCdolItemsList() != null ) {
                aTx.cdolEntries = recordEntry.getCdolItemsList();
            }

            response.configure(
                    DataElement.of( recordEntry.getProfileRecordTags() ),
                    recordEntry.getUdolItemsList(),
                    recordEntry.getCdolItemsList() );
        }

        return response;
    }


    @Override
    protected final CommandApdu parseCommand( final byte [] aApduContent ) throws EngineErrorException {
        // Parse errors from this APDU form are reported as class not supported.
        return new ReadRecordCommandApdu( aApduContent, ErrorCode.CLASS_NOT_SUPPORTED );
    }
}
