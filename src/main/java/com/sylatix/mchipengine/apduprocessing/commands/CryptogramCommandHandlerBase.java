package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.CommandApdu;
import com.sylatix.mchipengine.assessment.CdCvmResult;
import com.sylatix.mchipengine.assessment.MchipAdviceAndReasons;
import com.sylatix.mchipengine.cardprofile.ContactlessProfileData;
import com.sylatix.mchipengine.emvtags.EmvInputTagManager;
import com.sylatix.mchipengine.emvtags.EmvOutputTagManager;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.ModelNotFoundException;
import com.sylatix.mchipengine.emvtags.models.output.ApplicationTransactionCounter;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.exceptionmanagement.MchipEngineNoValidCredentialsException;
import com.sylatix.mchipengine.extendedtransactioninformation.ContactlessExtendedInformationManager;
import com.sylatix.mchipengine.extendedtransactioninformation.ExtendedInformationManager;
import com.sylatix.mchipengine.transactionmanagement.context.ContactlessTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.engine.ContactlessTransactionEngine;
import com.sylatix.mchipengine.transactionmanagement.models.MChipContactlessLog;
import com.sylatix.mchipengine.transactionmanagement.models.PreviousTapContext;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Advice;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ConditionsOfUse;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeyType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeysContext;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionOutcome;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.CryptoContext;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.TerminalInformation;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.TransactionInformation;

import java.util.Collections;
import java.util.List;

/**
 * The half that GENERATE AC and COMPUTE CRYPTOGRAPHIC CHECKSUM share: the DOL values, the
 * assessment and the wallet's final advice, the CDCVM result, CVR, CID and POSCII, the crypto
 * context with its ATC, and the end of the tap (previous-tap context, log and callback).
 * Both commands are accepted only in the INITIATED state.
 */
abstract class CryptogramCommandHandlerBase extends ApduCommandHandlerBase<CommandApdu> {

    protected ContactlessTransactionContext mTransactionContext;
    protected ContactlessProfileData mContactlessProfileData;
    protected EmvInputTagManager mEmvInputTagManager;
    protected EmvOutputTagManager mEmvOutputTagManager;

    /** The wallet's final advice, which decides the response and the outcome. */
    protected Advice mFinalAdvice;
    protected CdCvmResult mCdCvmResult;
    /** UMD or RANDOM, from the CDCVM result and the host UMD configuration. */
    protected KeyType mKeyType;

    protected TerminalInformation mTerminalInformation;
    private TransactionInformation mTransactionInformation;

    CryptogramCommandHandlerBase() {
        setAllowedClassByte((byte) 0x80);
        setAllowedLeByte((byte) 0x00);
        setAllowedStates(Collections.singletonList(ContactlessTransactionEngine.State.INITIATED));
    }

    @Override
    protected CommandApdu createCommand(byte[] apdu) throws MChipContactlessTransactionErrorException {
        // Only the header and the data field are used, which CommandApdu already reads.
        return new CommandApdu(apdu) {
            @Override
            protected void parse() {
            }
        };
    }

    /**
     * Keeps the context, the contactless profile data and the two tag managers for the steps below.
     */
    protected void initTransactionData() {
        mTransactionContext = (ContactlessTransactionContext) mCommandContext.getTransactionContext();
        mContactlessProfileData = mTransactionContext.getCardProfile().getContactlessData();
        mEmvInputTagManager = mTransactionContext.getEmvInputTagManager();
        mEmvOutputTagManager = mTransactionContext.getEmvOutputTagManager();
    }

    /**
     * Initializes CVR and CID, runs the contactless assessment, applies the advice rule, asks the
     * wallet for its final advice and derives from it the CDCVM result, the key type and POSCII.
     */
    protected void assess() throws MChipEngineException {
        mEmvOutputTagManager.initializeCardVerificationResultsModel(mContactlessProfileData.getIssuerApplicationData());
        mEmvOutputTagManager.initializeCryptogramInformationData();

        ExtendedInformationManager extendedInformationManager = mTransactionContext.getExtendedInformationManager();
        // The CVR is read by the transaction-conditions check, so it is set before the assessment.
        mEmvOutputTagManager.getCardVerificationResultsModel().indicateIsDomestic(
                extendedInformationManager.isInternationalTransaction() != ConditionsOfUse.INTERNATIONAL);

        List<Reason> reasons = mTransactionContext.getAssessmentSuite().performTransactionAssessments(mTransactionContext);
        Advice advice = AbstractCommand.getAdvice(reasons);

        // As for DSRP, the counter follows the assessment's own advice, before the wallet is asked.
        if (advice == Advice.PROCEED) {
            mTransactionContext.getAuthenticationManager().updateTransactionCounter();
        }

        MchipAdviceAndReasons adviceAndReasons = new MchipAdviceAndReasons(advice, reasons);
        mLogger.d("Assessment result: %s", adviceAndReasons);

        mTransactionInformation = extendedInformationManager.buildTransactionInformation();
        mTerminalInformation = extendedInformationManager.buildTerminalInformation();
        mFinalAdvice = mTransactionContext.getWalletAdviceManager().getFinalAssessment(
                adviceAndReasons, mTransactionInformation, mTerminalInformation);
        mLogger.d("Wallet final decision: %s", mFinalAdvice);

        mCdCvmResult = extendedInformationManager.getCdCvmResult(mFinalAdvice, adviceAndReasons,
                mContactlessProfileData.getCdCvmModel(), mContactlessProfileData.getHostUmdConfig(),
                CredentialsScope.CONTACTLESS);
        mEmvOutputTagManager.getCardVerificationResultsModel().setCdCvmInformation(mCdCvmResult, true);
        mKeyType = extendedInformationManager.getUmdKeyType(mCdCvmResult, mContactlessProfileData.getHostUmdConfig());

        mEmvOutputTagManager.initializePosCardholderInteractionInformation(mCdCvmResult,
                mFinalAdvice == Advice.TRY_AGAIN, reasons);
    }

    /**
     * Sets the valid context for an authorized cryptogram and the random one otherwise, and puts
     * the context's ATC into the output tag manager.
     */
    protected ApplicationTransactionCounter setKeysContext(boolean isAuthorized) throws MChipContactlessTransactionErrorException {
        CryptoContext cryptoContext;
        try {
            cryptoContext = mTransactionContext.getMcbpCrypto2D().setContext(
                    isAuthorized ? KeysContext.VALID_CONTEXT : KeysContext.RANDOM_CONTEXT, CredentialsScope.CONTACTLESS);
        } catch (MchipEngineNoValidCredentialsException e) {
            mLogger.e(e, "Credentials not available to proceed with transaction");
            throw new MChipContactlessTransactionErrorException(e.getReasonCode());
        }
        try {
            ApplicationTransactionCounter applicationTransactionCounter = new ApplicationTransactionCounter(cryptoContext.getAtc());
            mEmvOutputTagManager.setApplicationTransactionCounter(applicationTransactionCounter);
            return applicationTransactionCounter;
        } catch (InvalidInputException e) {
            mLogger.e(e, "Invalid ATC from the crypto context");
            throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.UNEXPECTED_ERROR);
        }
    }

    /**
     * Ends the tap: on TRY_AGAIN the previous-tap context is stored for the second tap, otherwise it
     * is cleared; then the log goes to the engine, which ends the transaction and tells the wallet.
     *
     * @param isAuthorized true when an authorized cryptogram was returned
     */
    protected void finishTap(boolean isAuthorized, MChipByteArray transactionId) throws MChipContactlessTransactionErrorException {
        TransactionOutcome transactionOutcome;
        if (isAuthorized) {
            transactionOutcome = TransactionOutcome.AUTHORIZE_ONLINE;
        } else if (mFinalAdvice == Advice.TRY_AGAIN) {
            transactionOutcome = TransactionOutcome.WALLET_ACTION_REQUIRED;
        } else {
            transactionOutcome = TransactionOutcome.DECLINE_BY_CARD;
        }

        // Cleared first, because setting keeps an existing context.
        ContactlessTransactionContext.clearPreviousTapContext();
        if (mFinalAdvice == Advice.TRY_AGAIN) {
            try {
                ContactlessTransactionContext.setPreviousTapContext(new PreviousTapContext(
                        mEmvInputTagManager.getAuthorizedAmount(),
                        mEmvInputTagManager.getTransactionCurrencyCode(),
                        isAlternateAidSelected()));
            } catch (ModelNotFoundException e) {
                throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.MISSING_TERMINAL_DATA_ELEMENT);
            }
        }

        MChipContactlessLog contactlessLog = new MChipContactlessLog(transactionOutcome, mTerminalInformation,
                mTransactionInformation, transactionId);
        mLogger.d("Transaction outcome: %s", transactionOutcome);
        mTransactionContext.getMChipEngineCallback().onTransactionProcessingFinished(contactlessLog);
    }

    private boolean isAlternateAidSelected() {
        return ((ContactlessExtendedInformationManager) mTransactionContext.getExtendedInformationManager()).isAlternateAidSelected();
    }
}
