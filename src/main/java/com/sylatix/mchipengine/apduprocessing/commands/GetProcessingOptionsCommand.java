/*
 * Handles the GET PROCESSING OPTIONS command, registered under INS A8 and accepted only while the
 * engine is in SELECTED. createResponse reads the terminal's tag 83 element and splits its value
 * by the PDOL of whichever AID the last SELECT chose, using the alternateAidUsed flag that
 * SelectCommand sets on the shared ContactlessContext. Each slice goes into the transaction's data
 * object registry under its PDOL tag, and the raw value is kept in pdolValues. The reply carries
 * that AID's AIP and AFL. Only after every check has passed does the engine move to INITIATED,
 * which ReadRecordCommand also accepts.
 */
package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.ApduResponse;
import com.sylatix.mchipengine.apduprocessing.CommandApdu;
import com.sylatix.mchipengine.apduprocessing.CommandRegistry;
import com.sylatix.mchipengine.apduprocessing.response.GetProcessingOptionsResponseApdu;
import com.sylatix.mchipengine.cardprofile.AidSpecificContactlessPaymentData;
import com.sylatix.mchipengine.context.ContactlessContext;
import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.data.DataObjectRegistry;
import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.error.ChipStateException;
import com.sylatix.mchipengine.error.ChipValueException;
import com.sylatix.mchipengine.errors.EngineCodeException;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.processing.engine.ContactlessTransactionEngine.State;
import com.sylatix.mchipengine.transaction.ContactlessTransaction;
import com.sylatix.mchipengine.utils.StringUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;

import java.util.List;

public class GetProcessingOptionsCommand extends AbstractCommand {
    /**
     * The command template tag that must wrap the PDOL values in the command data field.
     */
    @SuppressWarnings("boxing")
    private static final MChipByteArray PDOL_TAG = MChipByteArray.of( ( byte ) 0x83 );

    static {
        CommandRegistry.register( ( byte ) 0xA8, GetProcessingOptionsCommand.class );
    }


    /**
     * Accepts only CLA 80 with P1 and P2 both 00 and Le zero, and only in the SELECTED state.
     */
    public GetProcessingOptionsCommand() {
        super();
        this.allowCla( ( byte ) 0x80 );
        this.allowP1( ( byte ) 0x00 );
        this.allowP2( ( byte ) 0x00 );
        this.allowLeZero();
        this.allowCondition( State.SELECTED );
    }


    @Override
    protected final CommandApdu parseCommand( final byte [] aApduContent ) throws EngineErrorException {
        // The data field is kept unparsed here, because createResponse decodes the tag 83 element
        // itself.
        return new UnparsedCommandApdu( aApduContent );
    }


    @SuppressWarnings("boxing")
    @Override
    protected final ApduResponse createResponse() throws EngineException {
        final DataElement dataElement;
        try {
            // Parse failures are mapped in two ways: value or data errors report a missing
            // terminal data element, and state errors report a wrong command length.
            dataElement = DataElement.parse( this.command.getDataC() );
        } catch ( final ChipValueException | ChipDataException aError ) {
            throw new EngineCodeException( ErrorCode.MISSING_TERMINAL_DATA_ELEMENT );
        } catch ( final ChipStateException aException ) {
            throw new EngineCodeException( ErrorCode.WRONG_COMMAND_LENGTH );
        }

        // Validate the tag (only tag 83 is accepted)
        if ( !dataElement.tag.isEqual( PDOL_TAG ) ) {
            throw new EngineErrorException( ErrorCode.CONDITIONS_OF_USE_NOT_SATISFIED );
        }
        // The element is checked against the whole command data field, so a size mismatch is
        // reported as a length error rather than a conditions error.
        if ( dataElement.getLength() != this.command.getDataC().length ) {
            throw new EngineCodeException( ErrorCode.WRONG_COMMAND_LENGTH );
        }

        // These casts assume the transaction and its payment context are contactless.
        final ContactlessTransaction aTx = ( ContactlessTransaction ) this.context.transaction;
        final ContactlessContext ctx = ( ContactlessContext ) aTx.paymentContext;
        final DataObjectRegistry dataObjects = aTx.dataObjects;

        // The PDOL comes from the alternate AID when the preceding SELECT matched it, otherwise
        // from the primary AID.
        final List< DolEntry > pdolEntries = ctx.alternateAidUsed
                ? aTx.cardProfile.getContactlessData().getAlternateAidData().getPaymentFci().getPdolList()
                : aTx.cardProfile.getContactlessData().getPrimaryAidData().getPaymentFci().getPdolList();
        StringUtils.join( pdolEntries, "," );

        final MChipByteArray dolContent = dataElement.value;
        // The expected size is the sum of all PDOL entry lengths. For example, entries of 6, 2 and
        // 4 bytes give 12, so the tag 83 value must be exactly 12 bytes.
        final int expectedTotalTxLength = pdolEntries.stream().mapToInt( DolEntry::getLength ).sum();
        if ( expectedTotalTxLength != dolContent.getLength() ) {
            throw new EngineCodeException( ErrorCode.WRONG_COMMAND_LENGTH );
        }

        try {
            int position = 0;
            for ( final DolEntry entry : pdolEntries ) {
                // Slices follow the PDOL order. With lengths 6, 2 and 4 they are [0,6), [6,8) and
                // [8,12). The total-length check above keeps the last slice within the value.
                final MChipByteArray value = dolContent.copyOfRange( position, position + entry.getLength() );
                final DataElement newRecord = new DataElement( MChipByteArray.of( entry.getTag() ), value );

                // Each terminal value is handed to the registry under the tag that the PDOL entry
                // names.
                dataObjects.processRecord( newRecord );

                position += entry.getLength();
            }
        } catch ( final ChipDataException | ChipStateException | ChipValueException |
                       RuntimeException aException ) {
          // Any failure while slicing or storing, runtime errors included, becomes conditions of
          // use not satisfied. Records stored before the failure are not undone, and the state
          // stays SELECTED.
          throw new EngineErrorException( ErrorCode.CONDITIONS_OF_USE_NOT_SATISFIED );
        }

        // Store the response data for later use
        aTx.pdolValues = dolContent;

        // Retrieve the GPO configuration to use
        final AidSpecificContactlessPaymentData paymentApp;
        // The same primary or alternate choice as the PDOL lookup, so the AIP and AFL match the
        // PDOL that was used.
        if ( ctx.alternateAidUsed ) {
            paymentApp = aTx.cardProfile.getContactlessData().getAlternateAidData();
        } else {
            paymentApp = aTx.cardProfile.getContactlessData().getPrimaryAidData();
        }

        final GetProcessingOptionsResponseApdu response = new GetProcessingOptionsResponseApdu();
        response.aip = paymentApp.getAip();
        response.afl = paymentApp.getAfl();

        // Reached only when every check and record succeeded; any earlier exception leaves the
        // state unchanged.
        this.context.engine.setState( State.INITIATED );

        return response;
    }
}
