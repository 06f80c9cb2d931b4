/*
 * Runs one DSRP transaction from the input held in the context to the output returned to the
 * wallet. process() loads the input into the input tag manager and seeds the output tag manager
 * with the AIP, CVR and cryptogram information data. It then runs the card assessments and asks
 * the wallet for a final advice. A PROCEED outcome computes two application cryptograms and packs
 * them as DE55 or UCAF data with a transaction id; any other outcome throws
 * TransactionDeclinedException. The private helpers read fields that process() fills first, so
 * they only work after process() has set them; checkPreConditions() is a separate gate over the
 * pre-assessments.
 */
package com.sylatix.mchipengine.transactionmanagement.engine;

import com.sylatix.mchipengine.apduprocessing.responses.GetProcessingOptionsResponseApdu;
import com.sylatix.mchipengine.assessment.AssessmentSuiteBase;
import com.sylatix.mchipengine.assessment.CdCvmResult;
import com.sylatix.mchipengine.assessment.MchipAdviceAndReasons;
import com.sylatix.mchipengine.cardprofile.DsrpProfileData;
import com.sylatix.mchipengine.cryptogram.CryptogramGenerationException;
import com.sylatix.mchipengine.cryptogram.models.IssuerApplicationData;
import com.sylatix.mchipengine.emvtags.EmvInputTagManager;
import com.sylatix.mchipengine.emvtags.EmvOutputTagManager;
import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.emvtags.exceptions.ModelNotFoundException;
import com.sylatix.mchipengine.emvtags.models.input.AmountOtherModel;
import com.sylatix.mchipengine.emvtags.models.input.AuthorizedAmountModel;
import com.sylatix.mchipengine.emvtags.models.input.TerminalCountryCodeModel;
import com.sylatix.mchipengine.emvtags.models.input.TerminalVerificationResultsModel;
import com.sylatix.mchipengine.emvtags.models.input.TransactionCurrencyCodeModel;
import com.sylatix.mchipengine.emvtags.models.input.TransactionDateModel;
import com.sylatix.mchipengine.emvtags.models.input.TransactionTypeModel;
import com.sylatix.mchipengine.emvtags.models.input.UnpredictableNumberByteModel;
import com.sylatix.mchipengine.emvtags.models.output.ApplicationTransactionCounter;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipDsrpTransactionException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.exceptionmanagement.MchipEngineNoValidCredentialsException;
import com.sylatix.mchipengine.extendedtransactioninformation.ExtendedInformationManager;
import com.sylatix.mchipengine.transactionmanagement.TransactionIdGenerator;
import com.sylatix.mchipengine.transactionmanagement.context.DsrpTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.transactionmanagement.models.CryptogramOutput;
import com.sylatix.mchipengine.transactionmanagement.models.De55Cryptogram;
import com.sylatix.mchipengine.transactionmanagement.models.MChipDsrpInputData;
import com.sylatix.mchipengine.transactionmanagement.models.MChipDsrpOutputData;
import com.sylatix.mchipengine.transactionmanagement.models.UcafCryptogram;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipDate;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.McbpCrypto2D;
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

import java.util.List;

/**
 * DsrpTransactionEngine is responsible for the processing of all DSRP transactions from end-to-end.
 */
public class DsrpTransactionEngine extends TransactionEngine {

    /**
     * Supplies every collaborator; process() casts it to DsrpTransactionContext, so a DSRP engine
     * must be built with that subtype or the cast fails.
     */
    private TransactionContext mTransactionContext;

    // Transaction objects
    private EmvOutputTagManager mEmvOutputTagManager;
    /**
     * These transaction objects stay null until process() fills them from the context, and the
     * private helpers read them without further checks.
     */
    private EmvInputTagManager mEmvInputTagManager;
    private DsrpProfileData mDsrpProfileData;
    /**
     * The cryptogram type after defaulting: it chooses DE55 or UCAF formatting in buildOutput and
     * the transaction id generator in buildDsrpOutputData.
     */
    private CryptogramDataType mCryptogramDataType;
    /**
     * Kept after process() computes it because buildDE55 embeds it in the DE55 data.
     */
    private CdCvmResult mCdCvmResult;

    private MChipLogger mLogger;


    /**
     * Stores only the context and logger; nothing is read from the context until process() runs.
     */
    DsrpTransactionEngine(TransactionContext transactionContext) {
        mTransactionContext = transactionContext;
        mLogger = MChipLoggerInstance.getInstance();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkPreConditions() throws MChipEngineException {
        // Any reason from the pre-assessments makes the check fail with false; an empty list
        // passes, and unmet conditions never throw.
        AssessmentSuiteBase assessmentSuite = mTransactionContext.getAssessmentSuite();
        List<Reason> reasons = assessmentSuite.performPreAssessments(mTransactionContext);
        if (!reasons.isEmpty()) {
            mLogger.d("PreConditions not met %s", reasons);
            return false;
        }

        return true;
    }

    /**
     * Returns the transaction context
     *
     * @return transactionContext
     */
    @Override
    public TransactionContext getTransactionContext() {
        return mTransactionContext;
    }

    /**
     * Start the processing after the preprocessing steps are executed.
     *
     * @return DsrpOutputData populated by the engine.
     * @throws MChipEngineException in case of unexpected error.
     * @throws TransactionDeclinedException decline the transaction.
     */
    public DsrpOutputData process() throws MChipEngineException, TransactionDeclinedException {

        // The managers, profile and type are cached here, before any helper that reads these
        // fields is called.
        mEmvOutputTagManager = mTransactionContext.getEmvOutputTagManager();
        mEmvInputTagManager = mTransactionContext.getEmvInputTagManager();
        mDsrpProfileData = mTransactionContext.getCardProfile().getDsrpData();
        mCryptogramDataType = ((DsrpTransactionContext) mTransactionContext)
                .getDsrpInputData()
                .getCryptogramType();

        // An input with no cryptogram type is processed as UCAF.
        if (mCryptogramDataType == null) {
            mCryptogramDataType = CryptogramDataType.UCAF;
        }

        mLogger.d("mDsrpProfileData=%s", mDsrpProfileData);

        // Put the input information into the input tag manager
        putIntoInputManager(((DsrpTransactionContext) mTransactionContext).getDsrpInputData());

        // Add the AIP to the output tag manager
        try {
            // The AIP from the DSRP profile becomes a TLV in the output tag manager, where the
            // DE55 and UCAF builders read it back; a bad or missing AIP aborts with CARD_ERROR.
            mEmvOutputTagManager.addModel(
                    new TlvObject(
                            GetProcessingOptionsResponseApdu.APPLICATION_INTERCHANGE_PROFILE_AIP,
                            MChipByteArray.of(mDsrpProfileData.getAip())));
        } catch (InvalidLengthException | InvalidInputException | InvalidTagException e) {
            mLogger.e(e, "Failed to parse AIP or AIP is missing");
            throw new MChipDsrpTransactionException(AbortReason.CARD_ERROR);
        }

        // Initialize the CVR and the cryptogram information data
        mEmvOutputTagManager.initializeCardVerificationResultsModel(
                mDsrpProfileData.getIssuerApplicationData());
        // The CVR is seeded from the profile's issuer application data, and both CVR and CID must
        // exist before the domestic flag, CD CVM data and ARQC indications are written into them
        // below.
        mEmvOutputTagManager.initializeCryptogramInformationData();

        ExtendedInformationManager extendedInformationManager = mTransactionContext
                .getExtendedInformationManager();

        // Only ConditionsOfUse.INTERNATIONAL counts as international; every other value marks the
        // CVR as domestic.
        boolean isInternationalTransaction = extendedInformationManager.isInternationalTransaction()
                == ConditionsOfUse.INTERNATIONAL;

        mLogger.d("isInternationalTransaction=%s", isInternationalTransaction);

        mEmvOutputTagManager
                .getCardVerificationResultsModel()
                .indicateIsDomestic(!isInternationalTransaction);

        mLogger.d("Performing Assessment");

        List<Reason> mastercardAssessmentReasons =
                mTransactionContext
                        .getAssessmentSuite()
                        .performTransactionAssessments(mTransactionContext);

        // The reasons map to PROCEED, TRY_AGAIN or DECLINE through getTransactionAdvice.
        Advice mastercardAdvice = getTransactionAdvice(mastercardAssessmentReasons);

        // The counter advances on the card assessment alone, before the wallet decides, so a later
        // wallet decline still leaves it advanced.
        if (mastercardAdvice == Advice.PROCEED) {
            // Update the transaction counter when the assessment advises to proceed
            mTransactionContext.getAuthenticationManager().updateTransactionCounter();
        }

        MchipAdviceAndReasons mastercardAssessmentOutcome =
                new MchipAdviceAndReasons(mastercardAdvice, mastercardAssessmentReasons);

        mLogger.d("Assessment result: %s", mastercardAssessmentOutcome);

        // Call for wallet assessments and final outcome
        Advice finalOutcomeAfterWalletAssessment =
                mTransactionContext
                        .getWalletAdviceManager()
                        .getFinalAssessment(
                                mastercardAssessmentOutcome,
                                extendedInformationManager.buildTransactionInformation(),
                                extendedInformationManager.buildTerminalInformation());

        // The wallet combines the card outcome with the transaction and terminal information, and
        // its answer alone decides between proceed and decline from here on.
        mLogger.d("Wallet final decision: %s", finalOutcomeAfterWalletAssessment);

        // Compute the CD CVM result and set it in the CVR
        mCdCvmResult =
        mTransactionContext
                .getExtendedInformationManager()
                .getCdCvmResult(
                        finalOutcomeAfterWalletAssessment,
                        mastercardAssessmentOutcome,
                        mDsrpProfileData.getCdCvmModel(),
                        mDsrpProfileData.getHostUmdConfig(),
                        CredentialsScope.DSRP);

        // The CD CVM result goes into the CVR before any cryptogram is built, because the CVR
        // bytes feed both the issuer application data and the UCAF data.
        mEmvOutputTagManager.getCardVerificationResultsModel().setCdCvmInformation(mCdCvmResult,
                false);

        // Chooses the key for the second cryptogram from the CD CVM result and the host UMD
        // configuration; the first always uses KeyType.MD.
        KeyType keyType = mTransactionContext.getExtendedInformationManager().getUmdKeyType(
                                                                         mCdCvmResult,
                                                                         mDsrpProfileData.getHostUmdConfig());

        // Returns only for PROCEED; every other advice leaves through
        // TransactionDeclinedException.
        CryptogramOutput cryptogramOutput =
                processTransactionOutcome(finalOutcomeAfterWalletAssessment, keyType);

        // Amount, currency and unpredictable number in the output are echoed from the original
        // input, not from the tag models.
        MChipDsrpOutputData mchipDsrpOutputData =
                buildDsrpOutputData(
                        ((DsrpTransactionContext) mTransactionContext).getDsrpInputData(),
                        cryptogramOutput);

        mLogger.d(mchipDsrpOutputData.toString());

        return mchipDsrpOutputData;
    }

    /**
     * Turns the byte-array input fields into numbers and registers them as EMV input models that
     * the DE55 and UCAF builders read back. An InvalidInputException from the models is rethrown
     * as an unchecked IllegalArgumentException rather than an MChipEngineException.
     */
    private void putIntoInputManager(MChipDsrpInputData input) throws MChipEngineException {
        try {
            // currency code
            int currencyCode = (int) ByteUtils.longFromByteArray(input.getCurrencyCode());
            // A missing country code is stored as 0, so the TerminalCountryCodeModel always exists
            // for DE55.
            int countryCode =
                    input.getCountryCode() != null
                            ? (int) ByteUtils.longFromByteArray(input.getCountryCode())
                            : 0;
            // The cast keeps only the low 32 bits of the decoded value.
            int unpredictableNumber =
                    (int)
                            ByteUtils.longFromByteArray(
                                    MChipByteArray.of(input.getUnpredictableNumber()).getBytes());
            long amount =
                    ByteUtils.longFromByteArray(MChipByteArray.of(input.getAmount()).getBytes());
            // Set Transaction Date
            MChipDate mChipDate = new MChipDate(input.getTransactionDate());
            mEmvInputTagManager.addModel(new AuthorizedAmountModel(amount));
            // Amount other is always registered as zero.
            mEmvInputTagManager.addModel(new AmountOtherModel(0L));
            mEmvInputTagManager.addModel(
                    new TerminalCountryCodeModel((char) countryCode)); // Required in DE55
            // The TVR is a default-constructed model; no terminal results come from the DSRP
            // input.
            mEmvInputTagManager.addModel(new TerminalVerificationResultsModel());
            // The char cast keeps the low 16 bits of the decoded currency code, as for the country
            // code above.
            mEmvInputTagManager.addModel(new TransactionCurrencyCodeModel((char) currencyCode));
            mEmvInputTagManager.addModel(new TransactionDateModel(mChipDate));
            mEmvInputTagManager.addModel(new TransactionTypeModel(input.getTransactionType()));
            mEmvInputTagManager.addModel(new UnpredictableNumberByteModel(unpredictableNumber));
        } catch (InvalidInputException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private CryptogramOutput processTransactionOutcome(Advice outcome, KeyType keyType)
            throws MChipDsrpTransactionException, TransactionDeclinedException {
        // DECLINE, TRY_AGAIN and any advice not listed all end in handleDecline; only PROCEED
        // yields a cryptogram.
        switch (outcome) {
            case DECLINE:
            case TRY_AGAIN:
                return handleDecline();
            case PROCEED:
                return handleProceed(keyType);
            default:
                return handleDecline();
        }
    }

    private CryptogramOutput handleDecline()
            throws MChipDsrpTransactionException, TransactionDeclinedException {
        mLogger.d("handleDecline");
        // Always throws; the return type only lets processTransactionOutcome return it from the
        // switch.
        throw new TransactionDeclinedException("DECLINED");
    }

    private CryptogramOutput handleProceed(KeyType keyType) throws MChipDsrpTransactionException {
        mLogger.d("handleProceed");
        // The ARQC flags are set in both the CID and the CVR before the AND mask, so the mask can
        // still clear CVR bits set here.
        mEmvOutputTagManager.getCryptogramInformationData().indicateOnlineDecisionSoArqcReturned();
        mEmvOutputTagManager
                .getCardVerificationResultsModel()
                .indicateArqcReturnedInFirstAndAcNotRequestedInSecondGenerateAc();

        // The resolved type, which defaults to UCAF when the input has none
        MChipByteArray cvrMaskAnd = mDsrpProfileData.getCvrMaskAnd(mCryptogramDataType);
        // The profile mask for the current cryptogram type is applied only when it is present and
        // non-empty; otherwise the CVR stays as built.
        if (cvrMaskAnd != null && !cvrMaskAnd.isEmpty()) {
            mEmvOutputTagManager.getCardVerificationResultsModel().applyMaskAnd(cvrMaskAnd);
        }

        return buildOutput(keyType);
    }

    /**
     * Opens a valid DSRP credentials context, then computes an MD cryptogram and a second one with
     * the chosen key over the same input. It formats them as DE55 or UCAF and returns them with
     * the ATC.
     */
    private CryptogramOutput buildOutput(KeyType keyType) throws MChipDsrpTransactionException {
        CryptoContext cryptoContext;
        try {
            cryptoContext =
                    mTransactionContext
                            .getMcbpCrypto2D()
                            .setContext(KeysContext.VALID_CONTEXT, CredentialsScope.DSRP);
        } catch (MchipEngineNoValidCredentialsException e) {
            // Without usable DSRP credentials the transaction aborts with NO_VALID_CREDENTIALS
            // before any tag is changed.
            mLogger.e(e, "Credentials not available to proceed with transaction");
            throw new MChipDsrpTransactionException(ExtendedReasonCode.NO_VALID_CREDENTIALS);
        }
        try {
            // The ATC of the credentials in use goes into the output tag manager, where the DE55
            // and UCAF builders and the returned CryptogramOutput read it.
            mEmvOutputTagManager.setApplicationTransactionCounter(
                            // Set ATC from the crypto context
                            new ApplicationTransactionCounter(cryptoContext.getAtc()));

            // One input byte array serves both cryptogram computations, so the two cryptograms
            // differ only by key.
            MChipByteArray cryptogramInput =
                    mTransactionContext
                            .getCryptogramGenerator()
                            .buildCryptogramInput(mCryptogramDataType);

            byte[] mdCryptogramB =
                    mTransactionContext
                            .getMcbpCrypto2D()
                            .computeApplicationCryptogram(cryptogramInput.getBytes(), KeyType.MD);
            byte[] umdCryptogramB =
                    mTransactionContext
                            .getMcbpCrypto2D()
                            .computeApplicationCryptogram(cryptogramInput.getBytes(), keyType);

            // A null result from either computation aborts with UNEXPECTED_ERROR.
            if (mdCryptogramB == null || umdCryptogramB == null) {
                throw new MChipDsrpTransactionException(
                        ExtendedReasonCode.UNEXPECTED_ERROR,
                        "Error during Cryptogram computation");
            }

            MChipByteArray umdCryptogram = MChipByteArray.of(umdCryptogramB);
            MChipByteArray mdCryptogram = MChipByteArray.of(mdCryptogramB);
            // The issuer application data combines the profile IAD, the current CVR bytes (after
            // the CD CVM data and mask) and the MD cryptogram.
            IssuerApplicationData issuerApplicationData =
                    mTransactionContext
                            .getCryptogramGenerator()
                            .buildIssuerApplicationDataForDsrp(
                                    mDsrpProfileData.getIssuerApplicationData().getBytes(),
                                    mEmvOutputTagManager
                                            .getCardVerificationResultsModel()
                                            .getValue()
                                            .getBytes(),
                                    mdCryptogram.getBytes());

            MChipByteArray transactionCryptogramData;

            // Only DE55 selects the DE55 format; UCAF and any other type are formatted as UCAF
            // with the profile's UCAF version.
            if (mCryptogramDataType == CryptogramDataType.DE55) {
                transactionCryptogramData = buildDE55(umdCryptogram, issuerApplicationData);
            } else {
                transactionCryptogramData =
                        buildUcaf(
                                umdCryptogram,
                                mdCryptogram,
                                issuerApplicationData,
                                mTransactionContext.getCardProfile().getDsrpData().getUcafVersion());
            }

            mLogger.d("transactionCryptogramData=%s", transactionCryptogramData);

            // The cryptogram made with the chosen key is returned as the transaction cryptogram,
            // next to the formatted data built from it.
            return new CryptogramOutput(
                    mEmvOutputTagManager.getApplicationTransactionCounter(),
                    umdCryptogram,
                    transactionCryptogramData);

        } catch (InvalidInputException | CryptogramGenerationException e) {
            // Model and formatting failures, including those wrapped by buildDE55 and buildUcaf,
            // all end as a CARD_ERROR abort.
            throw new MChipDsrpTransactionException(
                    AbortReason.CARD_ERROR, "Unable to build DSRP output");
        }
    }

    /**
     * Collects the UMD cryptogram, IAD, ATC, CID, CD CVM result, the input TLVs, the card data and
     * the AIP into a De55Cryptogram and returns its encoded form.
     */
    private MChipByteArray buildDE55(
            MChipByteArray umdCryptogram, IssuerApplicationData issuerApplicationData)
            throws CryptogramGenerationException {

        mLogger.d("Building DE55 cryptogram");

        try {
            De55Cryptogram de55Cryptogram =
                    new De55Cryptogram(
                            umdCryptogram,
                            issuerApplicationData,
                            mEmvOutputTagManager.getApplicationTransactionCounter(),
                            mEmvInputTagManager.getTlv(TerminalVerificationResultsModel.class),
                            mEmvOutputTagManager.getCryptogramInformationData(),
                            mCdCvmResult,
                            mEmvInputTagManager.getTlv(UnpredictableNumberByteModel.class),
                            mEmvInputTagManager.getTlv(AuthorizedAmountModel.class),
                            mEmvInputTagManager.getTlv(AmountOtherModel.class),
                            mEmvInputTagManager.getTlv(TransactionCurrencyCodeModel.class),
                            mEmvInputTagManager.getTlv(TransactionDateModel.class),
                            mEmvInputTagManager.getTlv(TransactionTypeModel.class),
                            MChipByteArray.of(mDsrpProfileData.getPan()),
                            MChipByteArray.of(mDsrpProfileData.getPanSequenceNumber()),
                            mDsrpProfileData.getExpirationDate().toTlv(),
                            mEmvInputTagManager.getTlv(TerminalCountryCodeModel.class),
                            mEmvOutputTagManager.getApplicationInterchangeProfile());
            return de55Cryptogram.build();
        } catch (InvalidInputException
                | InvalidLengthException
                | InvalidTagException
                | ModelNotFoundException e) {
            // The four tag errors, such as a model never registered in putIntoInputManager, are
            // wrapped so that buildOutput handles them as one kind of failure.
            throw new CryptogramGenerationException(
                    "Error during DE55 generation: " + e.getMessage());
        }
    }

    /**
     * Unlike DE55, the UCAF data carries both cryptograms plus the raw CVR value, the
     * unpredictable number byte and the UCAF version.
     */
    private MChipByteArray buildUcaf(
            MChipByteArray umdCryptogram,
            MChipByteArray mdCryptogram,
            IssuerApplicationData issuerApplicationData,
            UcafVersion ucafVersion)
            throws CryptogramGenerationException {

        mLogger.d("Building UCAF cryptogram");

        try {
            UcafCryptogram ucafCryptogram =
                    new UcafCryptogram(
                            MChipByteArray.of(mDsrpProfileData.getPanSequenceNumber()),
                            umdCryptogram,
                            mdCryptogram,
                            mEmvOutputTagManager.getCardVerificationResultsModel().getValue(),
                            mEmvOutputTagManager.getApplicationTransactionCounter(),
                            mEmvInputTagManager.getUnpredictableNumberByte(),
                            mEmvOutputTagManager.getApplicationInterchangeProfile(),
                            issuerApplicationData,
                            ucafVersion);
            return ucafCryptogram.build();
        } catch (ModelNotFoundException | InvalidInputException e) {
            // Wrapped the same way as in buildDE55, so buildOutput turns it into a CARD_ERROR
            // abort.
            throw new CryptogramGenerationException(
                    "Error during UCAF generation: " + e.getMessage());
        }
    }

    /**
     * Assembles the wallet result from the profile card data, the cryptogram output and the input
     * fields. The PAN and Track 2 data are returned as hex strings passed through removeTrailingF.
     */
    private MChipDsrpOutputData buildDsrpOutputData(
            MChipDsrpInputData input, CryptogramOutput cryptogramOutput) {

        String pan = removeTrailingF(mDsrpProfileData.getPan());
        String track2Data = removeTrailingF(mDsrpProfileData.getTrack2EquivalentData());
        MChipByteArray panSequenceNumber = mDsrpProfileData.getPanSequenceNumber();
        // The payment account reference is optional and stays null in the output when the profile
        // has none.
        byte[] par =
                mDsrpProfileData.getPaymentAccountReference() == null
                        ? null
                        : mDsrpProfileData.getPaymentAccountReference().getBytes();

        TransactionIdGenerator transactionIdGenerator =
                mTransactionContext.getTransactionIdGenerator();
        McbpCrypto2D mcbpCrypto2D = mTransactionContext.getMcbpCrypto2D();
        MChipByteArray transactionCryptogramData = cryptogramOutput.getTransactionCryptogramData();
        MChipByteArray transactionId = null;

        // The transaction id follows the cryptogram type: DE55 hashes the PAN, ATC and UMD
        // cryptogram, while UCAF uses the PAN and the formatted UCAF data.
        switch (mCryptogramDataType) {
            case DE55:
                transactionId =
                        transactionIdGenerator.generateForDE55(
                                mcbpCrypto2D,
                                mDsrpProfileData.getPan(),
                                cryptogramOutput.getAtc().getValue(),
                                cryptogramOutput.getCryptogram());
                break;
            case UCAF:
                transactionId =
                        transactionIdGenerator.generateForUcaf(
                                mcbpCrypto2D, mDsrpProfileData.getPan(), transactionCryptogramData);
                break;
            default:
                MChipByteArray.of((byte) 0);
                break;
        }

        // Only the first byte of the PAN sequence number is passed on, and the ATC is given as an
        // int.
        return new MChipDsrpOutputData(
                pan,
                panSequenceNumber.getByte(0),
                mDsrpProfileData.getExpirationDate().toMcmDate(),
                cryptogramOutput.getCryptogram().getBytes(),
                transactionCryptogramData.getBytes(),
                mTransactionContext.getCardProfile().getDsrpData().getUcafVersion(),
                input.getAmount(),
                input.getCurrencyCode(),
                cryptogramOutput.getAtc().toInt(),
                input.getUnpredictableNumber(),
                track2Data,
                mCryptogramDataType,
                par,
                transactionId.getBytes());
    }

    /**
     * Drops the last hex character whenever the hex string has an F after its first position. For
     * example "12345F" gives "12345", while "F123" or a string without F comes back whole.
     */
    private String removeTrailingF(MChipByteArray data) {
        int lastIndexOfPaddedF = data.toHexString().lastIndexOf("F");
        if (lastIndexOfPaddedF > 0) {
            String paddedData = data.toHexString();
            return paddedData.substring(0, paddedData.length() - 1);
        }
        return data.toHexString();
    }

    /**
     * An empty list gives PROCEED, and a list holding exactly one reason, MISSING_CONSENT, gives
     * TRY_AGAIN. Any other list gives DECLINE; for example [MISSING_CONSENT, another reason]
     * declines.
     */
    private Advice getTransactionAdvice(List<Reason> reasonsList) {
        if (reasonsList.isEmpty()) {
            return Advice.PROCEED;
        } else if (reasonsList.size() == 1 && reasonsList.contains(Reason.MISSING_CONSENT)) {
            return Advice.TRY_AGAIN;
        }
        return Advice.DECLINE;
    }
}
