package com.sylatix.mchipengine;

import com.sylatix.mchipengine.apduprocessing.StatusWordMapper;
import com.sylatix.mchipengine.apduprocessing.commands.ComputeCryptographicChecksumCommand;
import com.sylatix.mchipengine.apduprocessing.commands.GenerateAcCommand;
import com.sylatix.mchipengine.apduprocessing.commands.GetProcessingOptionsCommand;
import com.sylatix.mchipengine.apduprocessing.commands.ReadRecordCommand;
import com.sylatix.mchipengine.apduprocessing.commands.SelectCommand;
import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.errors.DeclinedEngineException;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.errors.EngineInitException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.profile.ProfileConfiguration;
import com.sylatix.mchipengine.session.WalletManagerSet;
import com.sylatix.mchipengine.processing.engine.ContactlessTransactionEngine;
import com.sylatix.mchipengine.processing.engine.DsrpEngine;
import com.sylatix.mchipengine.processing.engine.TransactionEngine;
import com.sylatix.mchipengine.processing.engine.TransactionEngineFactory;
import com.sylatix.mchipengine.transaction.ContactlessTransaction;
import com.sylatix.mchipengine.transaction.DsrpTransaction;
import com.sylatix.mchipengine.transactiondata.ContactlessLogRecord;
import com.sylatix.mchipengine.transactiondata.DsrpInputRecord;
import com.sylatix.mchipengine.transactiondata.PreviousTapContext;
import com.sylatix.mchipengine.utils.AuthenticationTimer;
import com.sylatix.mchipengine.utils.ByteArrayUtils;
import com.sylatix.mchipengine.utils.DefaultContactlessTransactionListener;
import com.sylatix.mchipengine.utils.DefaultTransactionCredentialsManager;
import com.sylatix.mchipengine.utils.DefaultWalletAdviceManager;
import com.sylatix.mchipengine.utils.LoggerFactory;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipDate;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.McbpCrypto2D;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.TransactionCredentialsManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletAdviceManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletCdCvmManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletConsentManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletContactlessTransactionListener;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.AbortReason;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionOutcome;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DsrpInputData;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DsrpOutputData;
import com.sylatix.mchipengine.walletinterface.walletexceptions.InvalidProfileException;
import com.sylatix.mchipengine.walletinterface.walletexceptions.TransactionDeclinedException;
import com.sylatix.mchipengine.walletinterface.walletprofile.MChipEngineProfile;

import java.util.List;

/**
 * Main SDK class
 * Receive parameters to use in a transaction
 */
public class MChipEngine implements TransactionEventListener {

    /**
     * Static, so every MChipEngine instance shares it; only the first constructor to run creates
     * it, and its timeout callback targets that first instance.
     */
    private static AuthenticationTimer mWaitingForAuthenticationTimer;
    /**
     * Moves to BUSY on the first contactless APDU and back to IDLE in onTransactionComplete;
     * processApdu treats any other value as busy.
     */
    private int state = State.IDLE;
    private TransactionEngine mCurrentTransactionEngine;
    private TransactionEngineFactory mTransactionEngineFactory;
    private WalletContactlessTransactionListener mWalletTransactionListener;
    private boolean mIsContactlessSupported;
    private boolean mIsDsrpSupported;
    private MChipLogger mChipLogger = LoggerFactory.getLogger();

    /**
     * Constructor. Depending on Profile might throw {@link InvalidProfileException}
     *
     * @param profile               Engine profile. {@link MChipEngineProfile}
     * @param mcbpCrypto            Crypto interface. {@link McbpCrypto2D}
     * @param credentialsManager    Transaction credentials manager. {@link TransactionCredentialsManager}
     * @param consentManager        Wallet consent manager. {@link WalletConsentManager}
     * @param cdCvmManager          Handles CDCVM. {@link WalletCdCvmManager}
     * @param transactionListener   Transaction listener/result. {@link WalletContactlessTransactionListener}
     * @param walletAdviceManager   Advice Manager. {@link WalletAdviceManager}
     * @param walletCdol1FieldsList Transaction specific Data Object List.
     * @param walletCdol2FieldsList Transaction specific Data Object List with values to be added.
     */
    public MChipEngine(MChipEngineProfile profile,
                       McbpCrypto2D mcbpCrypto,
                       TransactionCredentialsManager credentialsManager,
                       WalletConsentManager consentManager,
                       WalletCdCvmManager cdCvmManager,
                       WalletContactlessTransactionListener transactionListener,
                       WalletAdviceManager walletAdviceManager,
                       List<DolEntry> walletCdol1FieldsList,
                       List<DolEntry> walletCdol2FieldsList) throws InvalidProfileException {


        // Kept before the try; a null listener is replaced with a default inside the try, so the
        // async notifiers always have a target once construction succeeds.
        mWalletTransactionListener = transactionListener;

        try {

            // The optional collaborators get defaults before the required ones are checked; the
            // required ones are profile, crypto, consent and CDCVM managers.
            if (credentialsManager == null) {
                credentialsManager = new DefaultTransactionCredentialsManager();
            }
            if (walletAdviceManager == null) {
                walletAdviceManager = new DefaultWalletAdviceManager();
            }
            if (mWalletTransactionListener == null) {
                mWalletTransactionListener = new DefaultContactlessTransactionListener();
            }

            // Init failures are caught below and passed to checkProfile, not thrown directly from
            // here.
            if (profile == null) {
                throw new EngineInitException(ErrorCode.ERROR_NULL_PROFILE_SUPPLIED);
            }

            if (mcbpCrypto == null) {
                throw new EngineInitException(ErrorCode.ERROR_NULL_DATA_SUPPLIED);
            }
            if (consentManager == null) {
                throw new EngineInitException(ErrorCode.ERROR_NULL_DATA_SUPPLIED);
            }
            if (cdCvmManager == null) {
                throw new EngineInitException(ErrorCode.ERROR_NULL_DATA_SUPPLIED);
            }

            // Capabilities are read once here; processApdu and processDsrp reject transaction
            // types the profile does not enable.
            final ProfileConfiguration profileConfiguration =
                    new ProfileConfiguration(profile, walletCdol1FieldsList, walletCdol2FieldsList);
            mIsContactlessSupported = profileConfiguration.capabilities.contactlessSupported;
            mIsDsrpSupported = profileConfiguration.capabilities.dsrpSupported;

            final WalletManagerSet walletManagerSet = new WalletManagerSet(
                    walletAdviceManager, cdCvmManager, consentManager, credentialsManager);
            state = State.IDLE;
            mTransactionEngineFactory = new TransactionEngineFactory(
                    mcbpCrypto,
                    walletManagerSet,
                    profileConfiguration,
                    this);
            initCommandHandlers();

            // Only the first instance builds the timer, so later engines reuse the existing one.
            if (mWaitingForAuthenticationTimer == null) {
                mWaitingForAuthenticationTimer =
                        new AuthenticationTimer("AuthenticationTimer",
                                300000,
                                1000L,
                                new AuthenticationTimer.TimeoutCallback() {
                                    @Override
                                    public void onTimeout() {
                                        onWaitingForAuthenticationTimedOut();
                                    }
                                });
            }

        } catch (EngineException ce) {
            final Object[] logArgs = {ce.getMessage()};
            ce.checkProfile();
        }

    }

    /**
     * Contactless. Process a command APDU
     *
     * @param apdu Command APDU
     * @return response APDU
     */
    public synchronized byte[] processApdu(byte[] apdu) {

        try {

            if (!mIsContactlessSupported) {
                throw new EngineErrorException(ErrorCode.ERROR_PROFILE_DOES_NOT_SUPPORT_CONTACTLESS_TRANSACTIONS);
            }

            // Any incoming APDU cancels a pending wait for wallet authentication.
            mWaitingForAuthenticationTimer.stop();

            // The first APDU of a tap creates and initializes a fresh contactless engine before
            // handing it the command; later APDUs reuse that engine.
            if (state == State.IDLE) {
                mCurrentTransactionEngine =
                        mTransactionEngineFactory.createEngine(TransactionEngineFactory.FactoryType.CONTACTLESS);
                mCurrentTransactionEngine.initialize();
                state = State.BUSY;
                return ((ContactlessTransactionEngine) mCurrentTransactionEngine).processCommand(apdu);
            } else if (state == State.BUSY) {
                return ((ContactlessTransactionEngine) mCurrentTransactionEngine).processCommand(apdu);
            } else {
                throw new EngineErrorException(ErrorCode.CONTACTLESS_TRANSACTION_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY);
            }
        } catch (EngineException exception) {
            // Error exceptions end the transaction (state back to IDLE, engine cleaned up) and
            // report an abort. Other EngineExceptions are reported as incidents and leave the
            // state unchanged.
            if (exception instanceof EngineErrorException) {
                onTransactionComplete(null);
                onTransactionErrorAsync(exception.getAbortReason(), exception);
            } else {
                onTransactionIncidentAsync(exception);
            }
            final Object[] logArgs = {exception.getMessage()};
            return StatusWordMapper.toStatusWord(exception.getErrorCode()).statusWord.getBytes();
        }
    }

    /**
     * DSRP
     *
     * @param inputData Wallet supplied transaction data
     * @return Generated cryptogram
     */
    public synchronized DsrpOutputData processDsrp(DsrpInputData inputData)
            throws TransactionDeclinedException, InvalidProfileException {

        try {
            if (!mIsDsrpSupported) {
                throw new DeclinedEngineException(ErrorCode.ERROR_PROFILE_DOES_NOT_SUPPORT_DSRP_TRANSACTIONS);
            }
            // DSRP never sets BUSY; the whole transaction runs inside this synchronized call, so
            // IDLE is the only state that allows it.
            if (state != State.IDLE) {
                throw new DeclinedEngineException(ErrorCode.DSRP_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY);
            }

            mCurrentTransactionEngine = mTransactionEngineFactory.createEngine(TransactionEngineFactory.FactoryType.DSRP);
            final DsrpTransaction dsrpContext = (DsrpTransaction) mCurrentTransactionEngine.getContext();
            final Object[] inputValues = {MChipByteArray.of(inputData.getAmount()),
                    inputData.getCountryCode() != null ? MChipByteArray.of(inputData.getCountryCode()) : null,
                    inputData.getCryptogramType(), MChipByteArray.of(inputData.getCurrencyCode()),
                    new MChipDate(inputData.getTransactionDate()), MChipByteArray.of(inputData.getTransactionType()),
                    MChipByteArray.of(inputData.getUnpredictableNumber())};

            // Validate the wallet supplied values
            try {
                ByteArrayUtils.validate(inputData.getCurrencyCode());
                ByteArrayUtils.validate(MChipByteArray.of(inputData.getUnpredictableNumber()).getBytes());
                ByteArrayUtils.validate(MChipByteArray.of(inputData.getAmount()).getBytes());
                new MChipDate(inputData.getTransactionDate());
            } catch (ChipDataException dataException) {
                throw new IllegalArgumentException(dataException.getMessage());
            }

            dsrpContext.dsrpInputRecord = new DsrpInputRecord();
            dsrpContext.dsrpInputRecord.amount = inputData.getAmount();
            dsrpContext.dsrpInputRecord.currencyCode = inputData.getCurrencyCode();
            dsrpContext.dsrpInputRecord.transactionType = inputData.getTransactionType();
            dsrpContext.dsrpInputRecord.unpredictableNumber = inputData.getUnpredictableNumber();
            dsrpContext.dsrpInputRecord.transactionDate = inputData.getTransactionDate();
            dsrpContext.dsrpInputRecord.countryCode = inputData.getCountryCode();
            dsrpContext.dsrpInputRecord.cryptogramType = inputData.getCryptogramType();

            final Object[] logArgs = {dsrpContext.dsrpInputRecord};

            // A failed initialize is reported to the caller as an IllegalArgumentException, not as
            // a decline.
            if (!mCurrentTransactionEngine.initialize()) {
                throw new IllegalArgumentException();
            }

            final DsrpOutputData dsrpOutputData = ((DsrpEngine) mCurrentTransactionEngine).generateOutput();
            // The engine reference is dropped without cleanUp, and state stays IDLE.
            mCurrentTransactionEngine = null;
            return dsrpOutputData;

        } catch (EngineException exception) {
            // checkDeclined decides whether to throw; null is returned only when it does not.
            mCurrentTransactionEngine = null;
            final Object[] logArgs = {exception.getMessage()};
            exception.checkDeclined();
            return null;

        } catch (Exception e) {
            final String message = "Unexpected Error: " + e.getMessage();
            throw e;
        }
    }

    /**
     * Tries to end current transaction
     */
    public synchronized void stopContactlessTransaction() {
        // When BUSY, the transaction ends and the wallet receives an abort with
        // WALLET_CANCEL_REQUEST. When IDLE, the preserved previous-tap context is cleared instead
        // and no callback is sent.
        if (state == State.BUSY) {
            onTransactionComplete(null);
            onTransactionErrorAsync(AbortReason.WALLET_CANCEL_REQUEST,
                    new EngineErrorException(ErrorCode.TRANSACTION_STOPPED_BY_WALLET));
            mWaitingForAuthenticationTimer.stop();
        } else if (state == State.IDLE) {
            ContactlessTransaction.resetSharedHandler();
            onTransactionComplete(null);
            mWaitingForAuthenticationTimer.stop();
        }
    }

    /**
     * End transaction. Inform wallet.
     *
     * @param result Outcomes. {@link ContactlessLogRecord}
     */
    private void onTransactionComplete(ContactlessLogRecord result) {
        // State is reset before cleanUp, so a new tap can start even if cleanUp leaves anything
        // behind. Abort paths pass null, so only real results trigger a completion callback.
        state = State.IDLE;
        if (mCurrentTransactionEngine != null) {
            mCurrentTransactionEngine.cleanUp();
        }
        mCurrentTransactionEngine = null;
        if (result != null) {
            onTransactionCompleteAsync(result);
        }
    }

    /**
     * Runs on the timer's thread; synchronized so it cannot interleave with processApdu. It is
     * reported as CARD_ERROR.
     */
    private synchronized void onWaitingForAuthenticationTimedOut() {
        onTransactionComplete(null);
        onTransactionErrorAsync(AbortReason.CARD_ERROR,
                new EngineErrorException(ErrorCode.TRANSACTION_STOPPED_BY_WALLET));
    }

    /**
     * Called by the engine when the terminal stops sending APDUs; reported as a TERMINAL_ERROR
     * abort.
     */
    @Override
    public synchronized void onNotReceivedApduWithinTimeLimit() {
        onTransactionComplete(null);
        onTransactionErrorAsync(AbortReason.TERMINAL_ERROR,
                new EngineErrorException(ErrorCode.TERMINAL_INACTIVITY_TIMEOUT));
    }

    /**
     * Not synchronized. result must be non-null. When the wallet must act, the timer starts, and
     * the transaction aborts if no APDU or stop request arrives before it expires.
     */
    @Override
    public void onTransactionProcessingFinished(ContactlessLogRecord result) {
        if (result.getTransactionOutcome() == TransactionOutcome.WALLET_ACTION_REQUIRED) {
            /* need to start wallet authentication time out for MChip engine */
            mWaitingForAuthenticationTimer.start();
        } else {
            mWaitingForAuthenticationTimer.stop();
        }
        onTransactionComplete(result);
    }

    /**
     * Creates the APDU command handlers
     */
    private void initCommandHandlers() {
        final SelectCommand selectCommand = new SelectCommand();
        final GetProcessingOptionsCommand getProcessingOptionsCommand = new GetProcessingOptionsCommand();
        final ReadRecordCommand readRecordCommand = new ReadRecordCommand();
        final ComputeCryptographicChecksumCommand computeCryptographicChecksumCommand =
                new ComputeCryptographicChecksumCommand();
        final GenerateAcCommand generateACHandler = new GenerateAcCommand();
    }

    /**
     * Inform when an exception was thrown during transaction processing
     *
     * @param exception Reason
     */
    private void onTransactionIncidentAsync(final Exception exception) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MChipLogger logger = mChipLogger;
                mWalletTransactionListener.onContactlessTransactionIncident(exception);
            }
        }).start();
    }

    /**
     * Inform wallet that the transaction was aborted
     *
     * @param reason    Why transaction was stopped
     * @param exception Exception that caused transaction to be aborted
     */
    private void onTransactionErrorAsync(final AbortReason reason, final Exception exception) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MChipLogger logger = mChipLogger;
                mWalletTransactionListener.onContactlessTransactionAbort(reason, exception);
            }
        }).start();
    }

    private void onTransactionCompleteAsync(final ContactlessLogRecord result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MChipLogger logger = mChipLogger;
                mWalletTransactionListener.onContactlessTransactionCompleted(result);
            }
        }).start();
    }

    /**
     * @param previousTapContext the {@link PreviousTapContext} preserved across multiple taps.
     */
    void setPreviousTapContext(PreviousTapContext previousTapContext) {
        ContactlessTransaction.setSharedHandler(previousTapContext);
    }

    /**
     * Plain int constants; state holds one of these values.
     */
    public static final class State {
        public static final int IDLE = 1;
        public static final int BUSY = 2;
        public static final int CLOSED = 3;
        private static final int[] VALUES = new int[]{IDLE, BUSY, CLOSED};
    }
}
