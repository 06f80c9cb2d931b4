/*
 * Handles SELECT by name, registered under INS A4. It classifies the requested file name as the
 * PPSE, the primary AID, the alternate AID or unknown. The engine is first reset to NOT_SELECTED.
 * It reaches SELECTED only when a payment AID matches, and then the reply carries that AID's DF
 * name and FCI proprietary template. A PPSE selection returns the stored PPSE FCI bytes and leaves
 * the engine unselected, and an unknown name fails with file not found. Every call rewrites
 * alternateAidUsed on the ContactlessContext, which GetProcessingOptionsCommand later reads to
 * pick a PDOL, AIP and AFL.
 */
package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.ApduResponse;
import com.sylatix.mchipengine.apduprocessing.CommandApdu;
import com.sylatix.mchipengine.apduprocessing.CommandRegistry;
import com.sylatix.mchipengine.apduprocessing.response.SelectResponseApdu;
import com.sylatix.mchipengine.cardprofile.AidSpecificContactlessPaymentData;
import com.sylatix.mchipengine.cardprofile.CardProfile;
import com.sylatix.mchipengine.cardprofile.ProfileCapabilities;
import com.sylatix.mchipengine.context.ContactlessContext;
import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.errors.EngineCodeException;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.processing.engine.ContactlessTransactionEngine.State;
import com.sylatix.mchipengine.utils.MChipByteArray;

public class SelectCommand extends AbstractCommand {
    /**
     * The result of comparing the SELECT file name with the known names; it drives both the
     * context flag and the reply.
     */
    private enum AidType {
        PRIMARY_AID, ALTERNATE_AID, PPSE_AID, UNKNOWN
    }

    /**
     * The PPSE directory name, compared byte for byte with the file name.
     */
    private static final MChipByteArray PPSE_AID = MChipByteArray.of( "325041592E5359532E4444463031" );

    static {
        CommandRegistry.register((byte) 0xA4, SelectCommand.class);
    }

    
    public SelectCommand() {
        super();
        this.allowCla((byte) 0x00);
        this.allowP1((byte) 0x04);
        this.allowP2((byte) 0x00);
        // The data field must be 5 to 16 bytes long.
        this.allowLcRange((byte) 0x05, (byte) 0x10);
        this.allowLeZero();
        this.conditions = null;
    }

    @Override
    protected final CommandApdu parseCommand( final byte [] aApduContent ) throws EngineErrorException {
        return new SelectCommandApdu( aApduContent, ErrorCode.CLASS_NOT_SUPPORTED );
    }


    @Override
    protected final ApduResponse createResponse() throws EngineCodeException {
        final CardProfile profileCfg = this.context.transaction.cardProfile;
        
        final AidSpecificContactlessPaymentData contactlessPayment = profileCfg.getContactlessData().getPrimaryAidData();
        // The alternate AID data may be absent from the profile, in which case the alternate
        // branch below can never match.
        final AidSpecificContactlessPaymentData alternatePayment = profileCfg.getContactlessData().getAlternateAidData();

        // Resetting here means that an unknown name or an exception leaves the engine deselected,
        // even if a payment AID was selected before.
        this.context.engine.setState( State.NOT_SELECTED );

        MChipByteArray fileName = ((SelectCommandApdu)this.command).getFileName();
        MChipByteArray primaryAid = contactlessPayment.getAid();
        MChipByteArray alternateAid = alternatePayment != null ? alternatePayment.getAid() : null;

        final AidType aidType;
        // Determine which AID the file name refers to
        if ( !fileName.isEmpty() ) {
            if ( fileName.isEqual( PPSE_AID ) ) {
                aidType = AidType.PPSE_AID;
            } else {
                final ProfileCapabilities caps = profileCfg.getCapabilities();

                // The primary AID matches only if the profile marks primary data valid or DSRP
                // supported. Without either flag, an exact primary AID match still falls through
                // to the alternate check or to UNKNOWN.
                if ( (primaryAid != null) && !primaryAid.isEmpty()
                        && fileName.isEqual( primaryAid )
                        && ( caps.isPrimaryAidDataValid() || caps.isDsrpSupported() ) ) {
                    aidType = AidType.PRIMARY_AID;
                } else if ( (alternateAid != null) && !alternateAid.isEmpty()
                        && fileName.isEqual( alternateAid )
                        && caps.isAlternateAidDataValid() ) {
                    aidType = AidType.ALTERNATE_AID;
                } else {
                    aidType = AidType.UNKNOWN;
                }
            }
        } else {
            aidType = AidType.UNKNOWN;
        }

        // If we can support the alternate AID we want to know which one was used
        final ContactlessContext ctx = ( ContactlessContext ) this.context.transaction.paymentContext;
        // The flag is rewritten on every SELECT, so a PPSE or unknown selection clears an earlier
        // alternate choice.
        if ( aidType == AidType.ALTERNATE_AID ) {
            ctx.alternateAidUsed = true;
        } else {
            ctx.alternateAidUsed = false;
        }

        ApduResponse response;
        switch ( aidType ) {
        case PPSE_AID:
            // PPSE selection keeps NOT_SELECTED rather than the SELECTED state that
            // GetProcessingOptionsCommand requires.
            this.context.engine.setState( State.NOT_SELECTED );
            final SelectResponseApdu ppseResp = new SelectResponseApdu();
            // FCI proprietary as bytearray
            ppseResp.rawData = MChipByteArray.of( profileCfg.getContactlessData().getPpseFci() );
            response = ppseResp;
            break;
        case PRIMARY_AID:
            response = buildResponse( contactlessPayment );
            this.context.engine.setState( State.SELECTED );
            break;
        case ALTERNATE_AID:
            response = buildResponse( alternatePayment );
            this.context.engine.setState( State.SELECTED );
            break;
        default:
            // The error reaches the terminal after the state has been forced back to NOT_SELECTED.
            this.context.engine.setState( State.NOT_SELECTED );
            throw new EngineCodeException( ErrorCode.FILE_NOT_FOUND ); // this is expected to happen with a unknown AID in the SELECT command
        }
        return response;
    }

    /**
     * Takes the DF name and the inner FCI proprietary template entries from the given AID's
     * payment FCI.
     */
    private static ApduResponse buildResponse( final AidSpecificContactlessPaymentData paymentApplication ) {
        final SelectResponseApdu resp = new SelectResponseApdu();

        resp.dfName = paymentApplication.getPaymentFci().getDfName();
        resp.proprietaryElements = DataElement.of( paymentApplication.getPaymentFci().getInnerFciProprietaryTemplateMap() );

        return resp;
    }
}
