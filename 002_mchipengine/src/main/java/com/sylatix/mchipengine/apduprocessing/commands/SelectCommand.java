package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.ApduResponse;
import com.sylatix.mchipengine.apduprocessing.CommandApdu;
import com.sylatix.mchipengine.apduprocessing.CommandRegistry;
import com.sylatix.mchipengine.apduprocessing.responses.SelectResponse;
import com.sylatix.mchipengine.context.ContactlessContext;
import com.sylatix.mchipengine.errors.EngineCodeException;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.profile.PaymentApplication;
import com.sylatix.mchipengine.profile.ProfileCapabilities;
import com.sylatix.mchipengine.profile.ProfileConfiguration;
import com.sylatix.mchipengine.processing.engine.ContactlessTransactionEngine.SessionState;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * Handles SELECT by name (INS 0xA4, P1 04) for the PPSE and for the primary or alternate payment
 * application.
 */
public class SelectCommand extends AbstractCommand {
    private enum AidType {
        PRIMARY_AID, ALTERNATE_AID, PPSE_AID, UNKNOWN
    }

    private static final MChipByteArray PPSE_AID = MChipByteArray.of( "325041592E5359532E4444463031" );

    static {
        CommandRegistry.register((byte) 0xA4, SelectCommand.class);
    }

    
    public SelectCommand() {
        super();
        this.allowCla((byte) 0x00);
        this.allowP1((byte) 0x04);
        this.allowP2((byte) 0x00);
        // Only file names of 5 to 16 bytes are accepted.
        this.allowLcRange((byte) 0x05, (byte) 0x10);
        this.allowLeZero();
        this.conditions = null;
    }

    @Override
    protected final CommandApdu parseCommand( final byte [] aApduContent ) throws EngineErrorException {
        return new SelectCommandApdu( aApduContent );
    }


    @Override
    protected final ApduResponse createResponse() throws EngineCodeException {
        final ProfileConfiguration profileCfg = this.context.transaction.profile;
        
        final PaymentApplication contactlessPayment = profileCfg.contactlessEngine.contactlessPayment;
        final PaymentApplication alternatePayment = profileCfg.contactlessEngine.alternatePayment;

        // Every SELECT first drops to NOT_SELECTED, so a failed or unknown SELECT never leaves an
        // earlier application selected.
        this.context.engine.setState( SessionState.NOT_SELECTED );

        MChipByteArray fileName = ((SelectCommandApdu)this.command).getFileName();
        MChipByteArray primaryAid = contactlessPayment.aid;
        MChipByteArray alternateAid = alternatePayment != null ? alternatePayment.aid : null;

        final AidType aidType;
        // Determine which AID the file name refers to
        if ( !fileName.isEmpty() ) {
            // The PPSE is checked first and wins even if an application AID has the same value.
            if ( fileName.isEqual( PPSE_AID ) ) {
                aidType = AidType.PPSE_AID;
            } else {
                final ProfileCapabilities caps = profileCfg.capabilities;

                // The primary AID also matches when only DSRP is supported. If both AIDs are
                // equal, primary wins.
                if ( (primaryAid != null) && !primaryAid.isEmpty()
                        && fileName.isEqual( primaryAid )
                        && ( caps.primarySupported || caps.dsrpSupported ) ) {
                    aidType = AidType.PRIMARY_AID;
                } else if ( (alternateAid != null) && !alternateAid.isEmpty()
                        && fileName.isEqual( alternateAid )
                        && caps.alternateSupported ) {
                    aidType = AidType.ALTERNATE_AID;
                } else {
                    aidType = AidType.UNKNOWN;
                }
            }
        } else {
            // An empty file name is treated as unknown and ends in FILE_NOT_FOUND.
            aidType = AidType.UNKNOWN;
        }

        // If we can support the alternate AID we want to know which one was used
        final ContactlessContext ctx = ( ContactlessContext ) this.context.transaction.transactionFlow;
        // The flag is rewritten on every SELECT, so a PPSE or unknown select clears it. GET
        // PROCESSING OPTIONS reads it to choose the PDOL and GPO section.
        if ( aidType == AidType.ALTERNATE_AID ) {
            ctx.alternateAidUsed = true;
        } else {
            ctx.alternateAidUsed = false;
        }

        ApduResponse response;
        switch ( aidType ) {
        case PPSE_AID:
            // The PPSE answer leaves the session NOT_SELECTED, so GET PROCESSING OPTIONS is
            // refused until an application is selected.
            this.context.engine.setState( SessionState.NOT_SELECTED );
            final SelectResponse ppseResp = new SelectResponse();
            // FCI proprietary as bytearray
            ppseResp.ppseFciData = MChipByteArray.of( profileCfg.contactlessEngine.ppseFci );
            response = ppseResp;
            break;
        case PRIMARY_AID:
            response = buildResponse( profileCfg.contactlessEngine.contactlessPayment );
            // SELECTED is set only after the response has been built.
            this.context.engine.setState( SessionState.SELECTED );
            break;
        case ALTERNATE_AID:
            response = buildResponse( profileCfg.contactlessEngine.alternatePayment );
            this.context.engine.setState( SessionState.SELECTED );
            break;
        default:
            this.context.engine.setState( SessionState.NOT_SELECTED );
            throw new EngineCodeException( ErrorCode.FILE_NOT_FOUND ); // this is expected to happen with a unknown AID in the SELECT command
        }
        return response;
    }

    /**
     * Copies only the FCI template and properties of the given application.
     */
    private static ApduResponse buildResponse( final PaymentApplication paymentApplication ) {
        final SelectResponse resp = new SelectResponse();

        resp.fciTemplate = paymentApplication.paymentFci.fciTemplate;
        resp.fciProperties = paymentApplication.paymentFci.fciProperties;

        return resp;
    }
}
