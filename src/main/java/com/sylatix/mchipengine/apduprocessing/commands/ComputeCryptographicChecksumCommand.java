/*
 * Handles the command registered under INS 0x2A. It stores each UDOL value from the data field as
 * a data object, runs the risk assessment and lets the wallet advice manager set the final advice.
 * buildResponse turns that advice into an outcome. TRY_AGAIN and DECLINE answer with only the ATC
 * and reason codes under a random crypto context, while PROCEED computes two CVC3 values under a
 * valid context. Each path replaces the session ATC from the chosen crypto context before it
 * builds a response, and the cryptogram set by the builder goes into the log record given to the
 * event listener.
 */
package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.ApduResponse;
import com.sylatix.mchipengine.apduprocessing.CommandRegistry;
import com.sylatix.mchipengine.apduprocessing.response.ComputeCryptographicChecksumResponseApdu;
import com.sylatix.mchipengine.assessment.AssessmentBase;
import com.sylatix.mchipengine.assessment.AssessmentConstants;
import com.sylatix.mchipengine.assessment.MchipAdviceAndReasons;
import com.sylatix.mchipengine.cdcvm.CdCvmSession;
import com.sylatix.mchipengine.cardprofile.CardProfile;
import com.sylatix.mchipengine.cardprofile.ContactlessProfileData;
import com.sylatix.mchipengine.cardprofile.MChipTrackConstructionData;
import com.sylatix.mchipengine.context.ContactlessContext;
import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.data.DataObjectRegistry;
import com.sylatix.mchipengine.data.TransactionContext;
import com.sylatix.mchipengine.cardstate.ApplicationTransactionCounter;
import com.sylatix.mchipengine.tlv.UnpredictableNumber;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.error.ChipEmptyException;
import com.sylatix.mchipengine.error.ChipStateException;
import com.sylatix.mchipengine.error.ChipValueException;
import com.sylatix.mchipengine.errors.EngineCodeException;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.exceptionmanagement.MchipEngineNoValidCredentialsException;
import com.sylatix.mchipengine.session.DigestCalculator;
import com.sylatix.mchipengine.transaction.ContactlessTransaction;
import com.sylatix.mchipengine.transactiondata.ContactlessLogRecord;
import com.sylatix.mchipengine.transactiondata.PreviousTapContext;
import com.sylatix.mchipengine.processing.engine.ContactlessTransactionEngine.State;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.WipeUtils;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.McbpCrypto2D;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletAdviceManager;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Advice;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExtendedBool;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeyType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeysContext;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Purpose;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionOutcome;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.CryptoContext;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * Stores the UDOL values sent in the command and runs the assessment. It then answers with either
 * a CVC3-based cryptogram or a response carrying only the ATC and reason codes.
 */
public class ComputeCryptographicChecksumCommand extends AbstractCommand<RawCommandApdu> {

    /**
     * Set by whichever response builder ran, then read into the log record. It is a single zero
     * byte on the random-context paths.
     */
    private MChipByteArray cryptogram;
    /**
     * Crypto context chosen by the advice; it supplies the ATC copied into the session.
     */
    private CryptoContext cryptoContext;

    /**
     * These four fields are copied from the response context at the start of createResponse and
     * used by every later helper, so the helpers must not run before it.
     */
    private ContactlessTransaction transactionState;
    private ContactlessContext transactionData;
    private DataObjectRegistry cardKeys;
    private TransactionContext transactionSession;

    static
    {
        // Runs when the class loads and registers this handler under instruction byte 0x2A.
        CommandRegistry.register((byte)0x2A, ComputeCryptographicChecksumCommand.class);
    }

    public ComputeCryptographicChecksumCommand()
    {
        // Accepts only CLA 0x80, P1 0x8E, P2 0x80, Le 0x00 and engine state INITIATED. Lc has no
        // allowed list, but the inherited length check still applies.
        allowCla((byte)0x80);
        allowP1((byte)0x8E);
        allowP2((byte)0x80);
        allowLeZero();
        allowCondition(State.INITIATED);
    }

    @Override
    protected final ApduResponse createResponse() throws EngineException{
        this.transactionState = (ContactlessTransaction) context.transaction;
        this.transactionData = (ContactlessContext) transactionState.paymentContext;
        CardProfile profile = transactionState.cardProfile;
        WalletAdviceManager advisor = transactionState.adviceManager;
        AssessmentBase assessment = transactionState.riskAssessor;

        cardKeys = transactionState.dataObjects;
        transactionSession = transactionState.transactionContext;

        // These flags are set before any check below, so they stay set even when the UDOL data is
        // rejected.
        transactionState.magstripe = true;

        transactionState.purpose = Purpose.AUTHORIZE;
        byte[] udolValues = command.getDataC();

        List<DolEntry> udol = transactionState.udolEntries;
        // Without a UDOL, the data field is ignored and nothing is stored.
        if(udol != null)
        {
            // The data field must be exactly as long as the whole UDOL, or the command fails
            // before anything is stored.
            int udolLength = udol.stream().mapToInt(DolEntry::getLength).sum();
            // For example, UDOL entries of lengths 4 and 2 need exactly 6 data bytes; 5 or 7 bytes
            // fail here.
            if(udolLength != udolValues.length)
            {
                throw new EngineCodeException(ErrorCode.WRONG_COMMAND_LENGTH);
            }

            int offset = 0;
            try
            {
                // Values are cut in UDOL order, each starting where the previous one ended.
                for(DolEntry udolEntry: udol)
                {
                    int length = udolEntry.getLength();
                    // With those lengths, bytes 0 to 3 go to the first tag and bytes 4 to 5 to the
                    // second.
                    byte[] value = Arrays.copyOfRange(udolValues, offset, offset + length);

                    DataElement udolElement = new DataElement(MChipByteArray.of(udolEntry.getTag()), MChipByteArray.of(value));
                    cardKeys.processRecord(udolElement);

                    offset += udolEntry.getLength();
                }
            }
            catch(ChipDataException | ChipStateException | ChipValueException | RuntimeException e)
            {
                // Any failure while storing a value, including a runtime error, is reported as
                // CONDITIONS_OF_USE_NOT_SATISFIED. Values stored before the failure remain stored.
                throw new EngineErrorException(ErrorCode.CONDITIONS_OF_USE_NOT_SATISFIED);
            }
        }
        transactionSession.initProfile(profile.getContactlessData().getIssuerApplicationData());

        // The profile capabilities must mark magstripe data as valid; otherwise the command ends
        // with PROCESSING_ERROR before any assessment runs.
        if(!profile.getCapabilities().isMagstripeDataValid())
        {
            throw new EngineErrorException(ErrorCode.PROCESSING_ERROR);
        }

        List<Reason> reasons = assessment.assess(transactionState);
        Advice advice = getAdvice(reasons);

        MchipAdviceAndReasons advice_and_reasons = new MchipAdviceAndReasons(advice, reasons);
        // The wallet receives the engine's advice and reasons plus terminal and transaction
        // information. The advice it returns, not the computed one, drives the response.
        Advice requestedAdvice = advisor.getFinalAssessment(advice_and_reasons, transactionData.getTransactionInformation(), transactionData.getTerminalInformation());
        return buildResponse(requestedAdvice, advice_and_reasons);
    }

    private ApduResponse buildResponse(Advice advice, MchipAdviceAndReasons adviceAndReasons) throws EngineException
    {
        // Any advice other than TRY_AGAIN clears the stored previous-tap context; TRY_AGAIN stores
        // a new one further down.
        if(advice != Advice.TRY_AGAIN)
        {
            ContactlessTransaction.resetPreviousTapContext();
        }
        McbpCrypto2D crypto = transactionState.crypto;
        ContactlessProfileData app = transactionState.cardProfile.getContactlessData();
        // The CDCVM assessment returns an index. It selects the key type here and later decides
        // whether the 8-byte IAD is included.
        int index = transactionData.assessCdCvm(advice, adviceAndReasons, app.getCdCvmModel(), app.getHostUmdConfig(), CredentialsScope.CONTACTLESS);
        KeyType type = ContactlessContext.getKeyType(index, app.getHostUmdConfig());

        try
        {
            // Reason codes are assessed only when the mobile support indicator allows it.
            // Otherwise, or if the indicator is missing, they are cleared to null.
            if(cardKeys.getMobileSupportIndicator().isMobileSupported())
            {
                transactionSession.assessReasons(index, (advice == Advice.TRY_AGAIN), adviceAndReasons.getReasons());
            }
            else
            {
                transactionSession.reasonCodes = null;
            }
        }catch(ChipEmptyException cee){
            transactionSession.reasonCodes = null;
        }

        ApduResponse response;
        TransactionOutcome outcome;
        switch(advice)
        {
            case TRY_AGAIN:
                try
                {
                    // TRY_AGAIN and DECLINE both use the random context and the ATC-only response.
                    // They differ only in the logged outcome and in TRY_AGAIN saving the tap
                    // context.
                    cryptoContext = crypto.setContext(KeysContext.RANDOM_CONTEXT, CredentialsScope.CONTACTLESS);
                }
                catch(MchipEngineNoValidCredentialsException e)
                {
                    throw new EngineErrorException(ErrorCode.NO_VALID_CREDENTIALS);
                }
                // The ATC must be replaced before the response is built, because the response
                // copies the session ATC.
                updateAtc(cryptoContext);
                response = buildRandomCryptogramResponse();
                outcome = TransactionOutcome.WALLET_ACTION_REQUIRED;

                //Store previous tap context
                try
                {
                    // The saved amount, currency code and alternate-AID flag come from this tap. A
                    // missing amount or currency fails with MISSING_TERMINAL_DATA_ELEMENT.
                    ContactlessTransaction.setPreviousTapContext(new PreviousTapContext(cardKeys.getAmountAuthorized(),cardKeys.getTransactionCurrencyCode(),transactionData.alternateAidUsed));
                }catch(ChipEmptyException cee){
                    throw new EngineErrorException(ErrorCode.MISSING_TERMINAL_DATA_ELEMENT);
                }
                break;

            case DECLINE:
                try
                {
                    cryptoContext = crypto.setContext(KeysContext.RANDOM_CONTEXT, CredentialsScope.CONTACTLESS);
                }
                catch(MchipEngineNoValidCredentialsException e)
                {
                    throw new EngineErrorException(ErrorCode.NO_VALID_CREDENTIALS);
                }
                updateAtc(cryptoContext);
                response = buildRandomCryptogramResponse();
                outcome = TransactionOutcome.DECLINE_BY_CARD;
                break;

            case PROCEED:
                try
                {
                    cryptoContext = crypto.setContext(KeysContext.VALID_CONTEXT, CredentialsScope.CONTACTLESS);
                }
                catch(MchipEngineNoValidCredentialsException e)
                {
                    throw new EngineErrorException(ErrorCode.NO_VALID_CREDENTIALS);
                }
                updateAtc(cryptoContext);
                // Only the PROCEED path increments the CDCVM session counter, and only after
                // credentials were obtained.
                CdCvmSession.incrementCounter();
                response = buildAuthorizeOnlineResponse(type, index);
                outcome = TransactionOutcome.AUTHORIZE_ONLINE;
                break;

            default:

                throw new EngineErrorException(ErrorCode.UNEXPECTED_ERROR);
        }

        // The log record carries the cryptogram set by the builder that just ran. The listener is
        // told only when nothing above has thrown.
        ContactlessLogRecord rec = new ContactlessLogRecord(outcome, transactionData.getTerminalInformation(), transactionData.getTransactionInformation(), cryptogram);

        transactionState.eventListener.onTransactionProcessingFinished(rec);
        return response;
    }

    private ApduResponse buildRandomCryptogramResponse() throws EngineException
    {
        cryptogram = MChipByteArray.of((byte)0x00);
        return buildOnlineDataResponse();
    }

    private ApduResponse buildOnlineDataResponse() throws EngineException{
        try
        {
            // Without mobile support this response cannot be built and fails with
            // PERSISTENT_TRANSACTION_CONTEXT_NOT_SUPPORTED. A missing indicator instead gives
            // MISSING_TERMINAL_DATA_ELEMENT.
            if(false == cardKeys.getMobileSupportIndicator().isMobileSupported())
            {
                throw new EngineErrorException(ErrorCode.PERSISTENT_TRANSACTION_CONTEXT_NOT_SUPPORTED);
            }
            ComputeCryptographicChecksumResponseApdu response = new ComputeCryptographicChecksumResponseApdu();
            // The response holds only the ATC and the reason codes set in buildResponse.
            response.atc = transactionSession.atc.value;
            response.cvr = transactionSession.reasonCodes;
            return response;
        }catch(ChipEmptyException cee){
            throw new EngineErrorException(ErrorCode.MISSING_TERMINAL_DATA_ELEMENT);
        }
    }

    private ApduResponse buildAuthorizeOnlineResponse(KeyType keyType, int index) throws EngineException {
        try
        {
            transactionSession.cvr.resetByte3And5();
            ApplicationTransactionCounter atc = transactionSession.atc;
            UnpredictableNumber unpredictableNumberElement = cardKeys.getUnpredictableNumber();
            // The 8-byte input is the CVC3 IV, then the unpredictable number, then the ATC, each
            // placed right after the one before.
            MChipByteArray dataInPut = MChipByteArray.get(8);
            MChipByteArray ivCvc3Track2 = transactionState.cardProfile.getContactlessData().getIvCvc3Track2();
            dataInPut.setBytes(0, ivCvc3Track2.getBytes());
            dataInPut.setBytes(ivCvc3Track2.getLength(), unpredictableNumberElement.getRawBytes().getBytes());
            dataInPut.setBytes(ivCvc3Track2.getLength() + unpredictableNumberElement.getRawBytes().getBytes().length, atc.value.getBytes());
            // CVC3 is computed twice over the same input: once with the MD key and once with the
            // key type chosen from the CDCVM index.
            byte[] out1 = transactionState.crypto.computeCvc3(dataInPut.getBytes(), KeyType.MD);
            byte[] out2 = transactionState.crypto.computeCvc3(dataInPut.getBytes(), keyType);

            if (null == out1 || null == out2) {
                throw new EngineErrorException(ErrorCode.UNEXPECTED_ERROR, "Error during CVC3 computation");
            }

            // Three digits of each CVC3 value, extended by one decimal digit of the ATC
            int mdCvc3Digits = (int)(ByteUtils.longFromByteArray(new byte[] {out1[6], out1[7]}) % 1000);
            // Worked example: out1 bytes 6 and 7 of 0x12 0x34 give 4660 mod 1000 = 660. Out2 bytes
            // 0x0A 0xBC give 2748 mod 1000 = 748. An ATC of 0x002F gives 47.
            int cvc3Digits = (int)(ByteUtils.longFromByteArray(new byte[] {out2[6], out2[7]}) % 1000);
            int atcLastTwoDigits = (int)(ByteUtils.longFromByteArray(new byte[] {atc.value.getByte(0), (atc.value.getByte(1))}) % 100);

            // The tens digit of the ATC goes with the MD value and the units digit with the other:
            // 660 + 4000 = 4660 (0x1234) and 748 + 7000 = 7748 (0x1E44). Neither can exceed 9999,
            // so the low two bytes always hold the whole value.
            int b1 = mdCvc3Digits + ((atcLastTwoDigits / 10) * 1000);
            int b2 = cvc3Digits + ((atcLastTwoDigits % 10) * 1000);
            byte[] bytes0to32b1 = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(b1).array();
            byte[] bytes0to32b2 = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(b2).array();
            byte[] b = new byte[8];
            // The selected-key value comes first in the buffer, so in the example firstCvc3 is
            // 0x1E44 and secondCvc3 is 0x1234. Only bytes 0 to 3 are copied out below.
            b[0] = bytes0to32b2[2];
            b[1] = bytes0to32b2[3];
            b[2] = bytes0to32b1[2];
            b[3] = bytes0to32b1[3];
            b[4] = (byte) 0x00;
            b[5] = (byte) 0x00;
            b[6] = (byte) 0x00;
            b[7] = (byte) 0x00;
            // The intermediate buffers and raw CVC3 outputs are overwritten once the digits have
            // been taken.
            WipeUtils.wipe(bytes0to32b1);
            WipeUtils.wipe(bytes0to32b2);

            WipeUtils.wipe(out2);
            WipeUtils.wipe(out1);

            MChipByteArray firstCvc3 = MChipByteArray.of(Arrays.copyOfRange(b, 0, 2));
            MChipByteArray secondCvc3 = MChipByteArray.of(Arrays.copyOfRange(b, 2, 4));
            DigestCalculator cryptogramDigest = transactionState.digestHelper;
            CardProfile profile =  transactionState.cardProfile;
            McbpCrypto2D crypto = transactionState.crypto;
            MChipByteArray unpredictableNumber = cardKeys.getUnpredictableNumber().getRawBytes();

            // The 8-byte IAD is requested only when the terminal reports CDCVM support as YES and
            // the CDCVM index is VERIFIED.
            boolean include8ByteIAD = (transactionData.getTerminalInformation().isCdCvmSupported() == ExtendedBool.YES
                    && index == AssessmentConstants.VERIFIED);

            MChipTrackConstructionData track2ConstructionData = profile.getContactlessData().getTrack2ConstructionData();
            // The session digest becomes the cryptogram recorded in the log; it is not passed into
            // this response.
            cryptogram = cryptogramDigest.computeSessionDigest(profile, crypto, profile.getContactlessData().getTrack1ConstructionData(), track2ConstructionData, firstCvc3, secondCvc3, unpredictableNumber, include8ByteIAD);

            ComputeCryptographicChecksumResponseApdu response = new ComputeCryptographicChecksumResponseApdu();
            // Reason codes are attached only with mobile support. A missing indicator raises
            // MISSING_TERMINAL_DATA_ELEMENT through the catch below.
            if (cardKeys.getMobileSupportIndicator().isMobileSupported()) {
                response.configure(firstCvc3, firstCvc3, secondCvc3, transactionSession.reasonCodes);
            }else{
                response.configure(firstCvc3, firstCvc3, secondCvc3, null);
            }
            return response;
        }catch(InvalidInputException e){
            throw new EngineErrorException(ErrorCode.UNEXPECTED_ERROR);
        }catch(ChipEmptyException cee){
            throw new EngineErrorException(ErrorCode.MISSING_TERMINAL_DATA_ELEMENT);
        }
    }

    private void updateAtc(CryptoContext context) throws EngineException{
        try
        {
            // Replaces the session counter with the one held by the chosen crypto context.
            transactionSession.atc = new ApplicationTransactionCounter(context.getAtc());
        }
        catch(InvalidInputException e)
        {
            throw new EngineErrorException(ErrorCode.UNEXPECTED_ERROR);
        }
    }

    @Override
    protected final RawCommandApdu parseCommand(byte[] apdu) throws EngineErrorException {
        // The command is kept as raw bytes, because the parse step of RawCommandApdu does nothing.
        return new RawCommandApdu(apdu);
    }
}
