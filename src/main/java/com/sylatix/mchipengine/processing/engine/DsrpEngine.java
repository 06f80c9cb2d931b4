/*
 * Produces the DSRP output for a remote payment from the transaction's input record and the card
 * profile's DSRP data. buildOutput registers the input values as data objects, seeds the
 * transaction context with the AIP and the profile's issuer data, runs the risk assessor and then
 * the wallet's final advice, and ends with TransactionDeclinedException unless that advice is
 * PROCEED. On PROCEED it masks the CVR, then buildPayload computes two cryptograms and passes them
 * to the DE55 or UCAF builder, and the result is hashed and packed into a DsrpOutputRecord. The
 * private builders read the context, registry, profile, cryptogram type and assessment code that
 * buildOutput stores in fields first, so they only work when called from it.
 */
package com.sylatix.mchipengine.processing.engine;

import com.sylatix.mchipengine.apduprocessing.response.GetProcessingOptionsResponseApdu;
import com.sylatix.mchipengine.assessment.AssessmentBase;
import com.sylatix.mchipengine.assessment.AssessmentConstants;
import com.sylatix.mchipengine.assessment.MchipAdviceAndReasons;
import com.sylatix.mchipengine.cardprofile.DsrpProfileData;
import com.sylatix.mchipengine.cardprofile.ExpirationDate;
import com.sylatix.mchipengine.cdcvm.CdCvmSession;
import com.sylatix.mchipengine.context.PaymentContext;
import com.sylatix.mchipengine.cryptogram.CryptogramInputBuilder;
import com.sylatix.mchipengine.cryptogram.CryptogramInputException;
import com.sylatix.mchipengine.cryptogram.model.IssuerApplicationData;
import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.data.DataObjectRegistry;
import com.sylatix.mchipengine.data.TransactionContext;
import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.error.ChipEmptyException;
import com.sylatix.mchipengine.error.ChipStateException;
import com.sylatix.mchipengine.error.ChipValueException;
import com.sylatix.mchipengine.cardstate.ApplicationTransactionCounter;
import com.sylatix.mchipengine.cardstate.CryptogramInformationData;
import com.sylatix.mchipengine.tlv.AmountAuthorized;
import com.sylatix.mchipengine.tlv.AmountOther;
import com.sylatix.mchipengine.tlv.TerminalCountryCode;
import com.sylatix.mchipengine.tlv.TerminalVerificationResults;
import com.sylatix.mchipengine.tlv.TransactionCurrencyCode;
import com.sylatix.mchipengine.tlv.TransactionDate;
import com.sylatix.mchipengine.tlv.TransactionType;
import com.sylatix.mchipengine.tlv.UnpredictableNumber;
import com.sylatix.mchipengine.errors.DeclinedEngineException;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.exceptionmanagement.MchipEngineNoValidCredentialsException;
import com.sylatix.mchipengine.transaction.BaseTransaction;
import com.sylatix.mchipengine.transaction.DsrpTransaction;
import com.sylatix.mchipengine.transactiondata.DsrpInputRecord;
import com.sylatix.mchipengine.transactiondata.DsrpOutputRecord;
import com.sylatix.mchipengine.transactiondata.DsrpRequestContext;
import com.sylatix.mchipengine.transactiondata.TapPayload;
import com.sylatix.mchipengine.transactiondata.TapSessionState;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipDate;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.AbortReason;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Advice;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ConditionsOfUse;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CryptogramDataType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeyType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeysContext;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.UcafVersion;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.CryptoContext;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DsrpOutputData;
import com.sylatix.mchipengine.walletinterface.walletexceptions.TransactionDeclinedException;

import java.util.ArrayList;
import java.util.List;

/**
 * The DSRP engine for the DSRP transaction processing.
 */
public final class DsrpEngine extends TransactionEngine {
    /**
     * The transaction.
     */
    private BaseTransaction transaction;

    /**
     * Taken from the transaction at the start of buildOutput; buildPayload stores the ATC here and
     * the DE55 and UCAF builders read the CVR, ATC and current record from it.
     */
    private TransactionContext transactionContext;
    
    /**
     * Code returned by assessCdCvm in buildOutput; it selects the key type for the second
     * cryptogram and buildDe55Data passes it into TapSessionState as the CVM value.
     */
    private int assessmentCode;

    /**
     * The Logger.
     */
    private MChipLogger logger;

    /**
     * The Data registry.
     */
    private DataObjectRegistry dataRegistry;
    /**
     * The DSRP profile data.
     */
    private DsrpProfileData dsrpProfile;

    /**
     * The Cryptogram type.
     */
    private CryptogramDataType cryptogramType;

    /**
     * Instantiates a new Dsrp engine.
     *
     * @param baseTransaction the base transaction
     */
    DsrpEngine(BaseTransaction baseTransaction) {
        // Only the transaction and logger are set here; the other fields stay null until
        // buildOutput fills them.
        this.transaction = baseTransaction;
        this.logger = MChipLoggerInstance.getInstance();
    }

    /**
     * perform Assesement.
     *
     * @return the boolean
     * @throws EngineException the engine exception
     */
    @Override
    public boolean checkAssessment() throws EngineException {
        // Unlike buildOutput, this check runs only the assessor's extra rules through
        // collectReasons and does not consult the wallet's advice.
        AssessmentBase riskAssessor = transaction.riskAssessor;
        // Any single reason makes the check fail; for example one reason gives false, none gives
        // true.
        List<Reason> reasons = AssessmentBase.collectReasons(riskAssessor.extraRules, transaction);
        if (!reasons.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public BaseTransaction getTransaction() {
        return this.transaction;
    }

    /**
     * Create DSRP output
     *
     * @return the dsrp output
     * @throws EngineException            the engine exception
     * @throws TransactionDeclinedException the mastercard exception
     */
    public DsrpOutputData buildOutput()
            throws EngineException, TransactionDeclinedException {

        // These three fields are shared with buildPayload and the DE55 and UCAF builders, so they
        // must be set before either builder runs.
        transactionContext = transaction.transactionContext;
        dataRegistry = transaction.dataObjects;

        dsrpProfile = transaction.cardProfile.getDsrpData();

        // Set the Cryptogram type
        cryptogramType = ((DsrpTransaction) transaction).dsrpInputRecord.getCryptogramType();

        // This fallback sets the field that the PROCEED branch, buildPayload, the hashing switch
        // and the output record use.
        if (cryptogramType == null) {
            cryptogramType = CryptogramDataType.UCAF;
        }

        // The input record is read again here for its individual values; it must be a
        // DsrpTransaction, otherwise the cast throws ClassCastException.
        DsrpInputRecord inputRecord = ((DsrpTransaction) transaction).dsrpInputRecord;
        DsrpEngine engine = this;

        try {
            // fill in the dynamic data set from DsrpInputRecord
            int currencyCode = (int) ByteUtils.longFromByteArray(inputRecord.getCurrencyCode());
            // The country code is optional in the input record; when absent the terminal country
            // code is registered as 0.
            int countryCode = inputRecord.getCountryCode() != null ?
                    (int) ByteUtils.longFromByteArray(inputRecord.getCountryCode()) : 0;
            // The unpredictable number bytes are read as a long and narrowed to int, so only the
            // low 32 bits are kept.
            int unpredictableNumber = (int) ByteUtils
                    .longFromByteArray(MChipByteArray.of(inputRecord.getUnpredictableNumber()).getBytes());
            long amountAuthorized = ByteUtils.longFromByteArray(MChipByteArray.of(inputRecord.getAmount()).getBytes());
            MChipDate transactionDate = new MChipDate(inputRecord.getTransactionDate());

            // Each value is registered in the transaction's data registry so that the cryptogram
            // input builder and buildDe55Data can read them back by class. Amount other is always
            // registered as zero, and an empty terminal verification results object is registered.
            engine.dataRegistry.register(new AmountAuthorized(amountAuthorized));
            engine.dataRegistry.register(new AmountOther(0L));
            engine.dataRegistry.register(new TerminalCountryCode((char) countryCode));
            engine.dataRegistry.register(new TerminalVerificationResults());
            engine.dataRegistry.register(new TransactionCurrencyCode((char) currencyCode));
            engine.dataRegistry.register(new TransactionDate(transactionDate));
            engine.dataRegistry.register(new
                    TransactionType(inputRecord.getTransactionType()));
            engine.dataRegistry.register(new
                    UnpredictableNumber(unpredictableNumber));
        } catch (ChipDataException | InvalidInputException e) {
            // Data or input errors while parsing the record surface as IllegalArgumentException
            // carrying the original message, not as an engine exception.
            throw new IllegalArgumentException(e.getMessage());
        }

        try {
            // The AIP is stored as the context's record before the profile and cryptogram are
            // initialised; buildUcafData later reads the context's current record.
            transactionContext.addRecord(new DataElement(GetProcessingOptionsResponseApdu.AIP_TAG,
                    MChipByteArray.of(engine.dsrpProfile.getAip())));
        } catch (ChipStateException | ChipDataException | ChipValueException e) {
            // Failing to build the AIP element ends the transaction with a card error.
            throw new DeclinedEngineException(AbortReason.CARD_ERROR);
        }
        transactionContext.initProfile(engine.dsrpProfile.getIssuerApplicationData());
        transactionContext.initCryptogram();

        // indicateIsDomestic receives true unless the conditions of use are INTERNATIONAL.
        boolean international = transaction.paymentContext.getConditionsOfUse() == ConditionsOfUse.INTERNATIONAL;
        engine.transactionContext.cvr.indicateIsDomestic(!international);

        // callback to get a list of risk assessment indicators (can be empty)
        List<Reason> reasons = transaction.riskAssessor.assess(transaction);
        // Advice comes from the reason count: no reasons gives PROCEED, exactly one reason that is
        // MISSING_CONSENT gives TRY_AGAIN, anything else gives DECLINE. For example,
        // MISSING_CONSENT together with one other reason gives DECLINE.
        Advice appAdvice = reasons.isEmpty() ? Advice.PROCEED : reasons.size() == 1 && reasons.contains(
                Reason.MISSING_CONSENT) ? Advice.TRY_AGAIN : Advice.DECLINE;

        if (appAdvice == Advice.PROCEED) {
            // The CDCVM counter is incremented on the application advice alone, before the wallet
            // gives its final advice, so it is counted even if the wallet later declines.
            CdCvmSession.incrementCounter(); // this is a SIDE EFFECT
        }
        
        MchipAdviceAndReasons appAdviceAndReason = new MchipAdviceAndReasons(appAdvice, reasons);

        // retrieve final advice from the wallet
        Advice advice = transaction.adviceManager.getFinalAssessment(
                appAdviceAndReason,
                transaction.paymentContext.getTransactionInformation(),
                transaction.paymentContext.getTerminalInformation()
        );

        // The CDCVM assessment uses the wallet's final advice together with the application's
        // advice and reasons, under the DSRP credentials scope.
        assessmentCode = transaction.paymentContext.assessCdCvm(
                advice,
                appAdviceAndReason,
                engine.dsrpProfile.getCdCvmModel(),
                engine.dsrpProfile.getHostUmdConfig(), CredentialsScope.DSRP);

        // The assessment code is recorded in the CVR before the key type is chosen and before the
        // CVR is copied into the issuer application data in buildPayload.
        engine.transactionContext.cvr.applyAssessment(assessmentCode, false);

        KeyType keyType = PaymentContext.getKeyType(assessmentCode, engine.dsrpProfile.getHostUmdConfig());

        TapPayload payload;
        // Only PROCEED lets the method continue; DECLINE, TRY_AGAIN and any other advice call
        // declineTransaction, which throws, so the code after the switch runs only for PROCEED.
        switch (advice) {
            case DECLINE:/* end transaction */
            case TRY_AGAIN:/* end transaction */
                payload = declineTransaction();
                break;
            case PROCEED:
                // Byte 0 of the CVR is reset before the AND mask is applied, and both happen
                // before buildPayload, because buildPayload copies the current CVR value into the
                // issuer application data.
                engine.transactionContext.cryptogramInfo.setArqcType();
                engine.transactionContext.cvr.resetByte0();
                // add dynamic data

                MChipByteArray profileData;

                switch (engine.cryptogramType) {
                    case UCAF:

                        // V0_PLUS and V0 both take the UCAF mask; any other UCAF version takes the
                        // DE55 mask.
                        if (engine.dsrpProfile.getUcafVersion() == UcafVersion.V0_PLUS) {
                            profileData = engine.dsrpProfile.getCvrMaskAnd(CryptogramDataType.UCAF);
                        } else if (engine.dsrpProfile.getUcafVersion() == UcafVersion.V0) {
                            profileData = engine.dsrpProfile.getCvrMaskAnd(CryptogramDataType.UCAF);
                        } else {
                            profileData = engine.dsrpProfile.getCvrMaskAnd(CryptogramDataType.DE55);
                        }

                        break;
                    case DE55:
                    default:
                        profileData = engine.dsrpProfile.getCvrMaskAnd(CryptogramDataType.DE55);
                        break;
                }
                // A missing or empty mask leaves the CVR unchanged.
                if (profileData != null && !profileData.isEmpty()) {
                    engine.transactionContext.cvr.applyMaskAnd(profileData);
                }

                payload = engine.buildPayload(keyType);

                break;
            default:
                payload = declineTransaction();
        }

        DsrpInputRecord inputRecord1 = ((DsrpTransaction) transaction).dsrpInputRecord;
        TapPayload tapPayload = payload;
        // The PAN and track 2 data are passed to the output as hex strings trimmed by
        // trimTrailingF.
        String selectedApplicationPan = DsrpEngine
                .trimTrailingF(engine.dsrpProfile.getPan());
        String selectedApplicationTrack2 = DsrpEngine
                .trimTrailingF(engine.dsrpProfile.getTrack2EquivalentData());
        // Only the first byte of the PAN sequence number is passed to the output record.
        MChipByteArray panSequenceNumber = engine.dsrpProfile.getPanSequenceNumber();

        // The payment account reference is optional; null is passed through to the output record.
        byte[] paymentAccountReference;
        if (engine.dsrpProfile.getPaymentAccountReference() != null) {
            paymentAccountReference = engine.dsrpProfile.getPaymentAccountReference().getBytes();
        } else {
            paymentAccountReference = null;
        }

        MChipByteArray hashedData = null;
        // The hash input depends on the resolved type. DE55 hashes the PAN, the ATC and the
        // cryptogram. UCAF hashes the PAN and the Base64 UCAF bytes.
        switch (engine.cryptogramType) {
            // The DE55 hash covers the PAN, the payload's ATC value and the second cryptogram.
            case DE55:
                MChipByteArray pan = engine.dsrpProfile.getPan();
                MChipByteArray atc = tapPayload.atc.value;
                MChipByteArray cryptogram = tapPayload.cryptogram;

                // When the digest helper is disabled, DE55 output carries a zero-length digest
                // instead of a hash.
                if (!engine.transaction.digestHelper.enabled) {
                    // if capability is disabled, digest is empty
                    hashedData = MChipByteArray.get(0);
                } else {
                    hashedData = engine.transaction.digestHelper.hashThreeParts(engine.transaction.crypto, pan, atc, cryptogram);
                }
                break;
            case UCAF:
                // The UCAF hash takes the PAN and the Base64 UCAF bytes built by buildUcafData,
                // and unlike DE55 it does not check the digest helper's enabled flag.
                MChipByteArray base64Ucaf = tapPayload.cryptogramData;

                hashedData = engine.transaction.digestHelper.hashWithBase64Data(engine.transaction.crypto,
                        engine.dsrpProfile.getPan(), base64Ucaf);
                break;
            default:
                MChipByteArray.of((byte) 0);
                break;
        }


        // The UCAF version is read from the profile again, and the resolved cryptogram type, after
        // the UCAF fallback, is the one recorded in the output.
        DsrpOutputRecord outputRecord =
                new DsrpOutputRecord(
                        selectedApplicationPan,
                        panSequenceNumber.getByte(0),
                        engine
                                .dsrpProfile
                                .getExpirationDate()
                                .toMcmDate(),
                        tapPayload.cryptogram.getBytes(),
                        tapPayload.cryptogramData.getBytes(),
                        transaction.cardProfile.getDsrpData().getUcafVersion(),
                        inputRecord1.getAmount(),
                        inputRecord1.getCurrencyCode(),
                        tapPayload.atc.counter,
                        inputRecord1.getUnpredictableNumber(),
                        selectedApplicationTrack2,
                        this.cryptogramType,
                        paymentAccountReference,
                        hashedData.getBytes()
                );
        return outputRecord;

    }
    
    /**
     * Never returns a payload; it always throws TransactionDeclinedException, which buildOutput
     * lets propagate to its caller.
     */
    private static TapPayload declineTransaction() throws DeclinedEngineException, 
    									  TransactionDeclinedException {
    	throw new TransactionDeclinedException("DECLINED");
    }

    /**
     * Computes the cryptograms and builds the payload for the requested cryptogram type.
     *
     * @param keyType the key type
     * @return the tap payload
     * @throws DeclinedEngineException the error exception
     */
    private TapPayload buildPayload(KeyType keyType) throws DeclinedEngineException {

        // begin Generate AC
        CryptoContext contextData;

        try {
            // A missing valid DSRP credential ends the transaction with a NO_VALID_CREDENTIALS
            // decline.
            contextData = transaction.crypto.setContext(KeysContext.VALID_CONTEXT, CredentialsScope.DSRP);
        } catch (MchipEngineNoValidCredentialsException e) {
        	throw new DeclinedEngineException(ErrorCode.NO_VALID_CREDENTIALS);
        }

        // Both cryptograms are computed over the same input bytes: the first always with the MD
        // key, the second with the key type chosen from the CDCVM assessment. The second becomes
        // the payload cryptogram and the first is embedded in the issuer application data and, for
        // UCAF, in the UCAF data.
        try {
            // The ATC from the crypto context is stored first, because the DE55 and UCAF builders
            // read it from transactionContext.atc.
            transactionContext.atc = new ApplicationTransactionCounter(contextData.getAtc());
            // invoke the callback to get Cryptogram input
            MChipByteArray cryptogramInput = transaction.cryptogramInputBuilder.buildCryptogramInput(cryptogramType);

            // compute ARQC
            byte[] arqc = transaction.crypto.computeApplicationCryptogram(cryptogramInput.getBytes(), KeyType.MD);

            // Computes the second cryptogram using the key type given by the CDCVM assessment
            byte[] tc = transaction.crypto.computeApplicationCryptogram(cryptogramInput.getBytes(), keyType);

            // check if we have 2 non null cryptograms
            if ((arqc == null) || (tc == null)) {
                // Either cryptogram being null ends the transaction as an unexpected error.
                throw new DeclinedEngineException(ErrorCode.UNEXPECTED_ERROR, "Error during Cryptogram computation");
            }

            MChipByteArray cryptogram = MChipByteArray.of(tc);
            MChipByteArray arqcToSign = MChipByteArray.of(arqc);

            // The issuer application data combines the profile's issuer data, the CVR as masked in
            // buildOutput, and the MD cryptogram.
            IssuerApplicationData issuerApplicationData = CryptogramInputBuilder.buildIssuerApplicationData(
                    transaction.cardProfile.getDsrpData().getIssuerApplicationData().getBytes(),
                    transactionContext.cvr.value.getBytes(),
                    arqcToSign.getBytes()
            );
            MChipByteArray second;
            // Any type other than DE55 goes to the UCAF builder.
            if (cryptogramType == CryptogramDataType.DE55) {
                second = buildDe55Data(cryptogram, issuerApplicationData);
            } else {
                second = buildUcafData(cryptogram, arqcToSign, issuerApplicationData,
                        transaction.cardProfile.getDsrpData().getUcafVersion());
            }

            // The payload keeps the ATC from the crypto context, the second cryptogram, and the
            // DE55 or UCAF data.
            return new TapPayload(transactionContext.atc, cryptogram, second);

        } catch (InvalidInputException | CryptogramInputException e) {
            // error while signing data
            throw new DeclinedEngineException(AbortReason.CARD_ERROR, "Unable to build DSRP output");
        }

    }

    /**
     * Generates DE55 data field.
     */
    private MChipByteArray buildDe55Data(MChipByteArray cryptogramResponse,
                                         IssuerApplicationData issuerApplicationData) throws CryptogramInputException {
        // DE55 is built from the session state assembled from the registry values registered in
        // buildOutput, the context's ATC and cryptogram information, and the profile's PAN data.
        // Fields are encoded in a fixed order and concatenated, so the order of the add calls is
        // the order of the output.
        try {
            ApplicationTransactionCounter atc = transactionContext.atc;

            // get the "bare-bones" records for each field
            DataElement tvr = dataRegistry.toTlvRecord(TerminalVerificationResults.class);

            CryptogramInformationData cid = transactionContext.cryptogramInfo;

            int cvm = assessmentCode;

            DataElement unpredictableNumber = dataRegistry.toTlvRecord(UnpredictableNumber.class);
            DataElement amountAuthorized = dataRegistry.toTlvRecord(AmountAuthorized.class);
            DataElement amountOther = dataRegistry.toTlvRecord(AmountOther.class);
            DataElement transactionCurrencyCode = dataRegistry.toTlvRecord(TransactionCurrencyCode.class);
            DataElement transactionDate = dataRegistry.toTlvRecord(TransactionDate.class);
            DataElement transactionType = dataRegistry.toTlvRecord(TransactionType.class);
            MChipByteArray pan = MChipByteArray.of(dsrpProfile.getPan());
            MChipByteArray panInfo = MChipByteArray.of(dsrpProfile.getPanSequenceNumber());
            ExpirationDate expirationDate = dsrpProfile.getExpirationDate();
            // The expiration date element is built directly from the profile rather than from the
            // data registry.
            DataElement panExpirationDate = new DataElement(
                    MChipByteArray.of("5F24"), ByteUtils.mcmDateToBytes(expirationDate.toMcmDate()));
            DataElement terminalCountryCode = dataRegistry.toTlvRecord(TerminalCountryCode.class);

            // reconstruct the TapSessionState
            TapSessionState state = new TapSessionState(
                    cryptogramResponse, issuerApplicationData, atc, tvr, cid, cvm, unpredictableNumber, amountAuthorized,
                    amountOther, transactionCurrencyCode, transactionDate, transactionType, pan, panInfo, panExpirationDate,
                    terminalCountryCode, transactionContext.getCurrentRecord());

            // build DE55 according to the definitions
            List<MChipByteArray> fields = new ArrayList<>();
            // The second cryptogram passed in is encoded under the application cryptogram tag.
            fields.add(new DataElement(TapSessionState.APPLICATION_CRYPTOGRAM_TAG,
                    state.sessionId).encode());
            fields.add(state.kernelConfig.toTlv().encode());
            fields.add(state.transactionRecord.toTlv().encode());
            fields.add(state.terminalRecord.encode());
            fields.add(state.statusCode.toTlv().encode());
            // The CVM results value depends only on whether CDCVM was verified, under either accepted
            // code. Any other counter value gets the second constant.
            if (state.counter == AssessmentConstants.VERIFIED
                    || state.counter == AssessmentConstants.OVERRIDDEN) {
                fields.add(new DataElement(TapSessionState.CVM_RESULTS_TAG,
                        MChipByteArray.of("010002")).encode());
            } else {
                fields.add(new DataElement(TapSessionState.CVM_RESULTS_TAG,
                        MChipByteArray.of("3F0002")).encode());
            }
            fields.add(state.cardData.encode());
            fields.add(state.issuerData.encode());
            fields.add(state.processingData.encode());
            fields.add(state.responseData.encode());
            fields.add(state.outcomeData.encode());
            fields.add(state.finalData.encode());
            fields.add(new DataElement(TapSessionState.PAN_TAG,
                    state.sessionKey).encode());
            fields.add(new DataElement(TapSessionState.PAN_SEQUENCE_NUMBER_TAG,
                    state.sessionIv).encode());
            fields.add(state.macData.encode());
            fields.add(state.cryptogramData.encode());
            fields.add(state.auxData.encode());

            // All encoded fields are concatenated into one byte array.
            return ByteUtils.mergeAndDeepCopy(fields);

        } catch (ChipDataException | ChipStateException | ChipValueException | ChipEmptyException e) {
            // Data errors become CryptogramInputException, which buildPayload turns into a
            // card-error decline.
            throw new CryptogramInputException("Error during DE55 generation: " + e.getMessage());
        }
    }

    /**
     * Builds the UCAF data by concatenating, in order, the packed PAN sequence byte, the first
     * four ARQC bytes, the second cryptogram from offset 4 to 8, the ATC, the raw unpredictable
     * number, the current context record, two issuer application data bytes and, for V0_PLUS only,
     * one CVR byte. The result is Base64 encoded and the text's bytes are returned.
     */
    private MChipByteArray buildUcafData(MChipByteArray cryptogramResponse,
                                         MChipByteArray dataToSign,
                                         IssuerApplicationData issuerApplicationData, UcafVersion ucafVersion) throws CryptogramInputException {
        try {

        	DsrpRequestContext requestContext = new DsrpRequestContext(
                    MChipByteArray.of(dsrpProfile.getPanSequenceNumber()),
                    cryptogramResponse,
                    dataToSign,
                    transactionContext.cvr.value,
                    transactionContext.atc,
                    dataRegistry.getUnpredictableNumber(),
                    transactionContext.getCurrentRecord(),
                    issuerApplicationData,
                    ucafVersion);

            List<MChipByteArray> temp = new ArrayList<>();
            // Only the low nibble of the first PAN sequence number byte is kept; for example, 0x54 becomes 0x04.
            byte packedByte = (byte) (requestContext.panSequenceNumber.getByte(0) & 0x0F);
            temp.add(MChipByteArray.of(packedByte));
            // Only the leading four bytes of the MD cryptogram are kept.
            temp.add(requestContext.arqcToSign.copyOfRange(0, 4)); // Truncated
            temp.add(requestContext.cryptogram.copyOfRange(4, 8));

            temp.add(requestContext.atc.value);
            temp.add(requestContext.unpredictableNumber.getRawBytes());
            temp.add(requestContext.aipRecord.value);

            // Only the first two bytes of the issuer application data are included.
            temp.add(MChipByteArray.of(requestContext.issuerApplicationData.value.getByte(0)));
            temp.add(MChipByteArray.of(requestContext.issuerApplicationData.value.getByte(1)));

            // V0_PLUS appends one more byte: the first byte of the CVR.
            if (requestContext.ucafVersion == UcafVersion.V0_PLUS) {
                temp.add(MChipByteArray.of(requestContext.cardVerificationResults.getByte(0)));
            }

            // The concatenated bytes are returned as Base64 text bytes, not as raw binary, and
            // these are the bytes hashed in buildOutput.
            byte[] ucafData = ByteUtils.mergeAndDeepCopy(temp).toBase64String().getBytes();

            return MChipByteArray.of(ucafData);
        } catch (ChipEmptyException e) {
            // An empty value while reading the request context fields becomes
            // CryptogramInputException, which buildPayload turns into a card-error decline.
            throw new CryptogramInputException("Error during UCAF generation: " + e.getMessage());
        }

    }

    /**
     * Removes the last hex character when the value contains an 'F' after its first position.
     */
    private static String trimTrailingF(MChipByteArray value) {
        // The test finds the last 'F' anywhere after the first hex character, and when found the
        // final character is dropped; for example 5413F becomes 5413, while a value with no F
        // after position 0 is returned whole.
        if (value.toHexString().lastIndexOf("F") > 0) {
            return value.toHexString().substring(0, value.toHexString().length() - 1);
        } else {
            return value.toHexString();
        }
    }

}
