package com.sylatix.mchipengine;

import com.sylatix.mchipengine.apduprocessing.ResponseApduFactory;
import com.sylatix.mchipengine.apduprocessing.commands.ComputeCryptographicChecksumCommandHandler;
import com.sylatix.mchipengine.apduprocessing.commands.GenerateACCommandHandler;
import com.sylatix.mchipengine.apduprocessing.commands.GetProcessingOptionsCommandHandler;
import com.sylatix.mchipengine.apduprocessing.commands.ReadRecordCommandHandler;
import com.sylatix.mchipengine.apduprocessing.commands.SelectCommandHandler;
import com.sylatix.mchipengine.cardprofile.CardProfile;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.exceptionmanagement.MChipDsrpTransactionException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.exceptionmanagement.MChipInputException;
import com.sylatix.mchipengine.transactionmanagement.WalletCallbackWrapper;
import com.sylatix.mchipengine.transactionmanagement.context.ContactlessTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.context.DsrpTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.engine.ContactlessTransactionEngine;
import com.sylatix.mchipengine.transactionmanagement.engine.DsrpTransactionEngine;
import com.sylatix.mchipengine.transactionmanagement.engine.TransactionEngine;
import com.sylatix.mchipengine.transactionmanagement.engine.TransactionEngineFactory;
import com.sylatix.mchipengine.transactionmanagement.models.MChipContactlessLog;
import com.sylatix.mchipengine.transactionmanagement.models.PreviousTapContext;
import com.sylatix.mchipengine.utils.EmptyTransactionCredentialsManager;
import com.sylatix.mchipengine.utils.EmptyWalletAdviceManager;
import com.sylatix.mchipengine.utils.EmptyWalletContactlessTransactionListener;
import com.sylatix.mchipengine.utils.MChipCountdownTimer;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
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
import java.util.concurrent.TimeUnit;

/**
 * The MChipEngine class. It provides the facade for all service accessible by the wallet.
 */
public class MChipEngine implements MChipEngineServices, MChipEngineCallback {

	// State related fields
	public enum State {
		/**
		 * IDLE accepts a new contactless tap or DSRP call; APDUs are passed to the current engine
		 * without a new one only while PERFORMING_CONTACTLESS_TRANSACTION.
		 */
		IDLE, PERFORMING_CONTACTLESS_TRANSACTION, PERFORMING_DSRP_TRANSACTION;
	}

	private State mState = State.IDLE;
	private TransactionEngine mCurrentTransactionEngine;
	private TransactionEngineFactory mTransactionEngineFactory;
	private WalletContactlessTransactionListener mWalletTransactionListener;
	/**
	 * One timer per MChipEngine, so its timeout callback reaches the engine that is waiting.
	 */
	private MChipCountdownTimer mWaitingForAuthenticationTimer;

	// variables for initialization use
	private boolean mIsContactlessSupported;
	private boolean mIsDsrpSupported;
	private MChipLogger mChipLogger;

	/**
	 * Constructor
	 * 
	 * @param walletProfile                The wallet profile
	 * @param mchipSecurityManager         The mchip security manager
	 * @param keyManager                   The key manager. Can be null.
	 * @param walletConsentCallback        The wallet consent callback
	 * @param mchipCDCVMManager            The mchip cardholder verification callback
	 * @param contactlessListener          The contactlessListener
	 * @param walletAdviceManager          The wallet advice manager. Can be null if wallet not implementing that callback.
	 * @param optionalAdditionalPDolList   This parameter allows to define any optional additional tag for the PDOL.
	 * @param optionalAdditionalUDolList    This parameter allows to define any optional additional tag for the UDOL.
	 * @throws InvalidProfileException if something is wrong with the profile supplied

	 */
	public MChipEngine(MChipEngineProfile walletProfile,
					   McbpCrypto2D mchipSecurityManager,
					   TransactionCredentialsManager keyManager,
					   WalletConsentManager walletConsentCallback,
					   WalletCdCvmManager mchipCDCVMManager,
					   WalletContactlessTransactionListener contactlessListener,
					   WalletAdviceManager walletAdviceManager,
					   List<DolEntry> optionalAdditionalPDolList,
					   List<DolEntry> optionalAdditionalUDolList) throws InvalidProfileException {

		// Get hold of the internal logger
		mChipLogger = MChipLoggerInstance.getInstance();

		// Get hold of wallet contactless listener
		mWalletTransactionListener = contactlessListener;

		// Any MChipEngineException raised below, including from CardProfile, is rethrown by the
		// catch block as an initialization exception.
		try {

			// mapping of null elements to default objects
			keyManager = (keyManager != null) ? keyManager : new EmptyTransactionCredentialsManager();
			// Optional callbacks get empty implementations so later code can call them without
			// null checks.
			walletAdviceManager = (walletAdviceManager != null) ? walletAdviceManager : new EmptyWalletAdviceManager();

			// The listener is substituted too, so the async notifiers never call a null listener.
			mWalletTransactionListener = (mWalletTransactionListener != null) ? mWalletTransactionListener : new EmptyWalletContactlessTransactionListener();

			// check profile
			if (walletProfile == null)
				throw new MChipInputException(ExtendedReasonCode.ERROR_NULL_PROFILE_SUPPLIED);

			// check contactless crypto module
			if (mchipSecurityManager == null)
				throw new MChipInputException(ExtendedReasonCode.ERROR_NULL_DATA_SUPPLIED);

			// check wallet consent callback
			if (walletConsentCallback == null)
				throw new MChipInputException(ExtendedReasonCode.ERROR_NULL_DATA_SUPPLIED);

			// check mchip CDCVM
			if (mchipCDCVMManager == null)
				throw new MChipInputException(ExtendedReasonCode.ERROR_NULL_DATA_SUPPLIED);

			// check and provision CardProfile
			CardProfile cardProfile = new CardProfile(walletProfile, optionalAdditionalPDolList, optionalAdditionalUDolList);

			// Fixed for the life of the engine and checked at the start of every processApdu and
			// processDsrp call.
			mIsContactlessSupported = cardProfile.getCapabilities().isContactlessSupported();
			mIsDsrpSupported = cardProfile.getCapabilities().isDsrpSupported();

			WalletCallbackWrapper walletCallbackWrapper = new WalletCallbackWrapper(
					walletAdviceManager, mchipCDCVMManager, walletConsentCallback, keyManager);

			// Set MChipEngine to IDLE state
			mState = State.IDLE;

			// Instantiate transaction engine factory
			mTransactionEngineFactory = new TransactionEngineFactory(mchipSecurityManager, walletCallbackWrapper, cardProfile, this);

			// The handler instances are not kept; only their construction matters here.
			initCommandHandlers();

			//support timer
			if (mWaitingForAuthenticationTimer == null) {
				// 5 minutes is 300000 ms, which fits in an int; the timer ticks every 1000 ms.
				final int AUTHENTICATION_TIMEOUT_MS = (int) TimeUnit.MINUTES.toMillis(5);
				final long AUTHENTICATION_INTERVAL_MS = TimeUnit.SECONDS.toMillis(1);

				mWaitingForAuthenticationTimer =
						new MChipCountdownTimer("AuthenticationTimer", AUTHENTICATION_TIMEOUT_MS, AUTHENTICATION_INTERVAL_MS,
								new MChipCountdownTimer.CountdownTimerCallback() {
									@Override
									public void onComplete() {
										// Fires when no APDU or stop arrives within 5 minutes
										// after a WALLET_ACTION_REQUIRED outcome.
										onWaitingForAuthenticationTimedOut();
									}
								});
			}

		} catch (MChipEngineException e) {
			// If any exception occurs here, rethrow it as an initialization exception
			mChipLogger.e("Problem with MChipEngine Construction: %s", e.getMessage());
			e.ThrowInitializationException();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized byte[] processApdu(byte[] command) {
		try {

			// Checked first, so a profile without contactless never creates an engine or touches
			// the timer.
			if (!mIsContactlessSupported) {
				mChipLogger.e("Contactless not supported");
				throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.ERROR_PROFILE_DOES_NOT_SUPPORT_CONTACTLESS_TRANSACTIONS);
			}

			// Any incoming APDU ends the wait for authentication, so a retap after
			// WALLET_ACTION_REQUIRED is not cut off by the timeout.
			mWaitingForAuthenticationTimer.cancel();

			if (mState == State.IDLE) {


				// Ask for transaction engine
				mCurrentTransactionEngine = mTransactionEngineFactory.getEngine(TransactionEngineFactory.EngineType.CONTACTLESS);

				// Check preconditions
				mCurrentTransactionEngine.checkPreConditions();
				// The state moves only if checkPreConditions does not throw; its boolean result is
				// not used on this path.
				mState = State.PERFORMING_CONTACTLESS_TRANSACTION;


				return ((ContactlessTransactionEngine) mCurrentTransactionEngine).processApdu(command);
			} else if (mState == State.PERFORMING_CONTACTLESS_TRANSACTION) {

				return ((ContactlessTransactionEngine) mCurrentTransactionEngine).processApdu(command);


			} else {

				// Reached while the state is neither IDLE nor contactless; the terminal gets an
				// error status word.
				throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.CONTACTLESS_TRANSACTION_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY);
			}
		} catch (MChipEngineException e) {
			// Contactless errors end the tap (state back to IDLE, engine cleaned up) and report an
			// abort; other engine exceptions only report an incident and leave the state as it is.
			if (e instanceof MChipContactlessTransactionErrorException) {
				// Notify callback
				onTransactionComplete(null);
				onTransactionErrorAsync(e.getAbortReason(), e);
			} else {
				// Notify callback and return
				onTransactionIncidentAsync(e);
			}
			// Either way the terminal still gets a response APDU, with the status word derived
			// from the reason code.
			mChipLogger.e("Error during process APDU: %s", e.getMessage());

			// Return SW that contain the problem

			return ResponseApduFactory.forReasonCode(e.getReasonCode()).getBytes();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws InvalidProfileException
	 * @throws IllegalArgumentException
	 */
	@Override
	public synchronized DsrpOutputData processDsrp(DsrpInputData dsrpInputData) throws TransactionDeclinedException, InvalidProfileException {
		try {

			// DSRP needs IDLE, so it is refused while a contactless tap is in progress.
			if (!mIsDsrpSupported) {
				throw new MChipDsrpTransactionException(ExtendedReasonCode.ERROR_PROFILE_DOES_NOT_SUPPORT_DSRP_TRANSACTIONS);
			}
			// Ensure engine state is IDLE
			if (mState != State.IDLE)
				throw new MChipDsrpTransactionException(ExtendedReasonCode.DSRP_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY);

			// Ask for transaction engine
			mCurrentTransactionEngine = mTransactionEngineFactory.getEngine(TransactionEngineFactory.EngineType.DSRP);

			// Provision transaction context with current MChipDsrpInputData instance
			((DsrpTransactionContext) mCurrentTransactionEngine.getTransactionContext()).setMchipDsrpInputData(dsrpInputData);

			// Ensure preconditions are met
			boolean transactionPossible = mCurrentTransactionEngine.checkPreConditions();

			// Run DSRP processing
			if (transactionPossible) {
				DsrpOutputData dsrpOutputData = ((DsrpTransactionEngine) mCurrentTransactionEngine).process();
				// The engine is dropped after each DSRP call, on success and on engine error; this
				// method never changes mState.
				mCurrentTransactionEngine = null;
				return dsrpOutputData;
			} else {
				// A false precondition result reaches the caller as IllegalArgumentException,
				// after the generic catch logs it.
				throw new IllegalArgumentException();
			}
		} catch (MChipEngineException e) {

			mCurrentTransactionEngine = null;
			mChipLogger.e("Error during process DSRP: %s", e.getMessage());
			e.ThrowDsrpTransactionException();
		} catch (Exception e) {
			mChipLogger.e("Unexpected Error: " + e.getMessage());
			throw e;
		}
		// Reached only if the conversion above returns without throwing.
		return null;
	}

	/**
	 * Stop current contactless transaction.
	 */
	@Override
	public synchronized void stopContactlessTransaction() {
		// protect against concurrent access
		// Check if there is actually a transaction that can be stopped

		mChipLogger.i("StopContactless called");
		// During a tap, stopping cleans up, reports WALLET_CANCEL_REQUEST asynchronously and
		// cancels any authentication wait.
		if (mState == State.PERFORMING_CONTACTLESS_TRANSACTION) {
			// Clean current states (so that states are ready for a new transaction)
			// Notify callback
			onTransactionComplete(null);
			onTransactionErrorAsync(AbortReason.WALLET_CANCEL_REQUEST, new MChipContactlessTransactionErrorException(ExtendedReasonCode.TRANSACTION_STOPPED_BY_WALLET));
			mWaitingForAuthenticationTimer.cancel();


		} else if (mState == State.IDLE) {
			// When IDLE, stopping also forgets the previous tap context and cancels a pending
			// authentication wait.
			ContactlessTransactionContext.clearPreviousTapContext();
			onTransactionComplete(null);
			mWaitingForAuthenticationTimer.cancel();

		}
	}

	/**
	 * @param mChipContactlessLog The mChip contactless log
	 */
	private void onTransactionComplete(MChipContactlessLog mChipContactlessLog) {
		// Set MCHIP engine back to IDLE state
		mState = State.IDLE;
		// Cleanup contactless engine, if any
		if (mCurrentTransactionEngine != null)
			mCurrentTransactionEngine.onTransactionEnding();
		// Cleared after onTransactionEnding so the next APDU received in IDLE gets a fresh engine.
		mCurrentTransactionEngine = null;
		if (mChipContactlessLog != null)
			onTransactionCompleteAsync(mChipContactlessLog);
	}

	/**
	 * Used to handle waiting authentication timed out
	 */
	private synchronized void onWaitingForAuthenticationTimedOut() {
		// Same cleanup as a wallet stop, but reported to the listener as CARD_ERROR.
		onTransactionComplete(null);
		onTransactionErrorAsync(AbortReason.CARD_ERROR, new MChipContactlessTransactionErrorException(ExtendedReasonCode.TRANSACTION_STOPPED_BY_WALLET));

	}

	/**
	 * No APDU arrived within the time controlled by the wallet. Timeout call back
	 */
	@Override
	public synchronized void onNotReceivedApduWithinTimeLimit() {
		// Abort the transaction
		onTransactionComplete(null);
		// Reported as TERMINAL_ERROR; the authentication timer is left as it is.
		onTransactionErrorAsync(AbortReason.TERMINAL_ERROR, new MChipContactlessTransactionErrorException(ExtendedReasonCode.TERMINAL_INACTIVITY_TIMEOUT));
	}

	/**
	 * Callback from transaction processing at the end of the contactless transaction
	 *
	 * @param mChipContactlessLog The mChip contactless log
	 */
	@Override
	public void onTransactionProcessingFinished(MChipContactlessLog mChipContactlessLog) {
		// The log must not be null. WALLET_ACTION_REQUIRED starts the 5-minute authentication wait
		// and any other outcome cancels it; the engine returns to IDLE in both cases.
		if (mChipContactlessLog.getTransactionOutcome() == TransactionOutcome.WALLET_ACTION_REQUIRED){
			mWaitingForAuthenticationTimer.start();
		}else {
			mWaitingForAuthenticationTimer.cancel();
		}
		onTransactionComplete(mChipContactlessLog);
	}

	private void initCommandHandlers() {
		// Create the ResponseApduFactory and register all valid APDU command handlers
		// This list must include ALL valid APDU that must be supported by the MChip Engine application
		new SelectCommandHandler();
		new GetProcessingOptionsCommandHandler();
		new ReadRecordCommandHandler();
		new GenerateACCommandHandler();
		new ComputeCryptographicChecksumCommandHandler();
	}

	private void onTransactionIncidentAsync(final Exception exception) {
		// Listener calls run on new threads, outside the caller's lock; the order in which
		// separate events reach the listener is not guaranteed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mChipLogger.i("Raised contactless incident event");
				mWalletTransactionListener.onContactlessTransactionIncident(exception);
			}
		}).start();
	}

	private void onTransactionErrorAsync(final AbortReason abortReason,
										 final Exception exception) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mChipLogger.i("Raised contactless aborted event");
				mWalletTransactionListener.onContactlessTransactionAbort(abortReason, exception);

			}
		}).start();
	}

	/**
	 * @param mChipContactlessLog The mChip contactless log
	 */
	private void onTransactionCompleteAsync(final MChipContactlessLog mChipContactlessLog) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mChipLogger.i("Raised contactless completed event");
				mWalletTransactionListener.onContactlessTransactionCompleted(mChipContactlessLog);
			}
		}).start();
	}

	/**
	 * Set through a static method of ContactlessTransactionContext, not on this engine instance.
	 */
	void setPreviousTapContext(PreviousTapContext previousTapContext) {
		ContactlessTransactionContext.setPreviousTapContext(previousTapContext);
	}

}
