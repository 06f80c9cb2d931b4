package com.sylatix.mchipengine.transactionmanagement.context;

import com.sylatix.mchipengine.MChipEngineCallback;
import com.sylatix.mchipengine.assessment.AssessmentSuiteBase;
import com.sylatix.mchipengine.authentication.AuthenticationManager;
import com.sylatix.mchipengine.cardprofile.CardProfile;
import com.sylatix.mchipengine.cryptogram.CryptogramGenerator;
import com.sylatix.mchipengine.emvtags.EmvInputTagManager;
import com.sylatix.mchipengine.emvtags.EmvOutputTagManager;
import com.sylatix.mchipengine.emvtags.exceptions.ModelNotFoundException;
import com.sylatix.mchipengine.emvtags.models.input.CvmResultsModel;
import com.sylatix.mchipengine.emvtags.models.input.TerminalCapabilitiesModel;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.extendedtransactioninformation.ExtendedInformationManager;
import com.sylatix.mchipengine.transactionmanagement.TransactionIdGenerator;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.McbpCrypto2D;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.TransactionCredentialsManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletAdviceManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletCdCvmManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletConsentManager;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionRange;

/**
 * This abstract class handles the context of the transaction. It's parent of
 * the {@link ContactlessTransactionContext contactless context}.
 */
public abstract class   TransactionContext {

    /** The mastercard call back. See {@link MChipEngineCallback} */
    private MChipEngineCallback mMChipEngineCallback;

    /** The input tag manager. */
    private EmvInputTagManager mEmvInputTagManager;

	/** The output tag manager. */
	private EmvOutputTagManager mEmvOutputTagManager;

	/** The Assessment Suite */
	private AssessmentSuiteBase mAssessmentSuite;

	/** The authentication manager. */
    private AuthenticationManager mAuthenticationManager;

	/** The Extended Information Manager. */
	private ExtendedInformationManager mExtendedInformationManager;

	/** The wallet consent manager. */
    private WalletConsentManager mWalletConsentManager;

	/** The wallet consumer device cvm manager. */
	private WalletCdCvmManager mWalletCdCvmManager;

	/** The wallet advice manager. */
	private WalletAdviceManager mWalletAdviceManager;

	/** The cryptogram generator. */
	private CryptogramGenerator mCryptogramGenerator;

	/** Whether the transaction is a magstripe transaction */
	private boolean isMagstripe = false;

	/** The transaction credentials manager */
	private TransactionCredentialsManager mTransactionCredentialsManager;

	/** The Cardprofile */
	private CardProfile mCardProfile;

    /** The mobile 2D cryptogram generator */
    private McbpCrypto2D mMcbpCrypto2D;

	/** The TransactionIdGenerator */
	private TransactionIdGenerator mTransactionIdGenerator;

	/** The logger */
	protected MChipLogger mChipLogger = MChipLoggerInstance.getInstance();

	/** Returns the MChipEngineCallback. See {@link MChipEngineCallback} */
	public MChipEngineCallback getMChipEngineCallback() {
		return mMChipEngineCallback;
	}

	/**
	 * Sets the MChipEngineCallback. See {@link MChipEngineCallback}
	 *
	 * @param mChipEngineCallback
	 *            the new mastercard call back
	 */
	public void setMChipEngineCallback(MChipEngineCallback mChipEngineCallback) {
		// The contactless engine's inactivity timer calls this callback when it expires, so it
		// must be set before APDUs are processed.
		this.mMChipEngineCallback = mChipEngineCallback;
	}

    /**
     * Gets the mobile 2D crypto lib
     *
     * @return the mobile 2D crypto lib
     */
    public McbpCrypto2D getMcbpCrypto2D() {
        return mMcbpCrypto2D;
    }

    /**
     * Sets the mobile 2D crypto lib
     */
    public void setMcbpCrypto2D(McbpCrypto2D mcbpCrypto2D) {
        mMcbpCrypto2D = mcbpCrypto2D;
    }

	/**
	 * Returns the input data set.
	 *
	 * @return the input tag manager.
	 */
	public EmvInputTagManager getEmvInputTagManager() {
		return mEmvInputTagManager;
	}

	/**
	 * Gets the output data set.
	 *
	 * @return the output tag manager.
	 */
	public EmvOutputTagManager getEmvOutputTagManager() {
		return mEmvOutputTagManager;
	}

	/**
	 * Sets the input data set.
	 *
	 * @param emvInputTagManager
	 *            the new input tag manager
	 */
	public void setEmvInputTagManager(EmvInputTagManager emvInputTagManager) {
		// getTransactionRange dereferences this manager for every scope except DSRP, so it must be
		// set before the range is requested.
		this.mEmvInputTagManager = emvInputTagManager;
	}

	/**
	 * Sets the output data set
	 */
	public void setEmvOutputTagManager(
			EmvOutputTagManager emvOutputTagManager) {
		this.mEmvOutputTagManager = emvOutputTagManager;
	}

	/**
	 * Returns the assessment suite
	 *
	 * @return The assessment suite
	 */
	public AssessmentSuiteBase getAssessmentSuite() {
		return mAssessmentSuite;
	}

	/**
	 * Returns the authentication manager. See {@link AuthenticationManager}.
	 *
	 * @return the authentication manager
	 */
	public AuthenticationManager getAuthenticationManager() {
		return mAuthenticationManager;
	}

	/**
	 * Sets the assessment suite
	 */
	public void setAssessmentSuite(AssessmentSuiteBase assessmentSuite) {
		mAssessmentSuite = assessmentSuite;
	}

	/**
	 * Sets the authentication manager. See {@link AuthenticationManager}
	 *
	 * @param authenticationManager
	 *            the new authentication manager
	 */
	public void setAuthenticationManager(
			AuthenticationManager authenticationManager) {
		this.mAuthenticationManager = authenticationManager;
	}

	/**
	 * Returns the transaction range derived from the input tags
	 *
	 * @return the transaction range
	 * @throws MChipEngineException
	 */
	public TransactionRange getTransactionRange() throws MChipEngineException {

		//  For DSRP this is high value
		if (getCredentialsScope() == CredentialsScope.DSRP) {
            // DSRP is checked first, so a DSRP transaction is high value even when CVM results or
            // terminal capabilities are absent.
            return TransactionRange.HIGH_VALUE;
        }
		// Returns low value if no cvm is to be performed and the terminal allows it

		if (!isMagstripe()) {
			// Non-magstripe outcome: missing CVM results give UNKNOWN, and a CVM to perform gives
			// high value. With no CVM the result is low value, unless the terminal capabilities
			// are present, supported and allow more than no CVM; then it is high value.
			CvmResultsModel cvmResultsModel;

			try {
				cvmResultsModel = this.mEmvInputTagManager.getCvmResults();
			} catch (ModelNotFoundException e) {
                // Without CVM results the range cannot be judged, so UNKNOWN is returned instead
                // of falling through to high value.
                return TransactionRange.UNKNOWN;
			}

			if (cvmResultsModel.isNoCvmToBePerformed()) {

				TerminalCapabilitiesModel terminalCapabilitiesModel;

				try {
					terminalCapabilitiesModel = this.mEmvInputTagManager.getTerminalCapabilities();
				} catch (ModelNotFoundException e) {
					// Here missing terminal capabilities count toward low value. In the magstripe
					// branch below, the same absence gives UNKNOWN.
					return TransactionRange.LOW_VALUE;
				}

				if (!terminalCapabilitiesModel.isSupportedByTheTerminal()) {
                    // Capabilities not supported by the terminal are treated like absent ones, so
                    // the no-CVM result alone gives low value.
                    return TransactionRange.LOW_VALUE;
                }

				else if (terminalCapabilitiesModel.isNoCvmOnlySupported()) {
                    // A terminal limited to no CVM keeps the result low value. Any other supported
                    // capability falls through to high value.
                    return TransactionRange.LOW_VALUE;
                }
			}
		}
		else { // magstripe requirement of no cvm qualification for device cvm
            // When the mobile support indicator is present and supported by the terminal, it alone
            // decides between high and low value. Terminal capabilities are then never read.
            try {
                if (this
                    .mEmvInputTagManager.getMobileSupportIndicator().isSupportedByTheTerminal()) {

                    if (this
                        .mEmvInputTagManager.getMobileSupportIndicator().isCdCvmRequired()) {
                        return TransactionRange.HIGH_VALUE;
                    } else {
                        return TransactionRange.LOW_VALUE;
                    }
                }
            } catch (
                ModelNotFoundException e) {
            }

            // Reached when the mobile support indicator is missing or not supported by the
            // terminal. The missing-model exception above is swallowed so that this fallback runs.
            try {
                if (!this
                    .mEmvInputTagManager.getTerminalCapabilities().isSupportedByTheTerminal()) {
                    // On the magstripe path, unsupported or missing terminal capabilities give
                    // UNKNOWN, not low value.
                    return TransactionRange.UNKNOWN;
                }
                else if (this
                    .mEmvInputTagManager.getTerminalCapabilities().isNoCvmOnlySupported()) {
                    return TransactionRange.LOW_VALUE;
                }
            } catch (
                ModelNotFoundException e) {
                return TransactionRange.UNKNOWN;
            }
        }

		// It's a high-value transaction.
		return TransactionRange.HIGH_VALUE;
	}

	/**
	 * Returns the Extended Information Manager
	 *
	 * @return the Extended Information Manager
	 */
	public ExtendedInformationManager getExtendedInformationManager() {
		return mExtendedInformationManager;
	}

	/**
	 * Sets the Extended Information Manager
	 *
	 * @param extendedInformationManager
	 *            the new Extended Information Manager
	 */
	public void setExtendedInformationManager(
			ExtendedInformationManager extendedInformationManager) {
		this.mExtendedInformationManager = extendedInformationManager;
	}


	public void setCardProfile(CardProfile cardProfile) {
		this.mCardProfile = cardProfile;
	}
	public CardProfile getCardProfile() {
		return this.mCardProfile;
	}

	/**
	 * Returns the wallet consent manager
	 *
	 * @return the wallet consent manager. See {@link WalletConsentManager}
	 */

	public WalletConsentManager getWalletConsentManager() {
		return mWalletConsentManager;
	}

	/**
	 * Sets the wallet consent manager
	 *
	 * @param mWalletConsentManager
	 *            the new wallet consent manager. See {@link WalletConsentManager}
	 */
	public void setWalletConsentManager(
			WalletConsentManager mWalletConsentManager) {
		this.mWalletConsentManager = mWalletConsentManager;
	}

	/**
	 * @return Scope representing used cryptogram type
	 */
	public abstract CredentialsScope getCredentialsScope();

	/**
	 * Returns the wallet consumer device cvm manager
	 *
	 * @return the wallet consumer device cvm manager. See {@link WalletCdCvmManager}
	 */
	public WalletCdCvmManager getWalletCdCvmManager() {
		return mWalletCdCvmManager;
	}

	/**
	 * Sets the wallet consumer device cvm manager
	 *
	 * @param mWalletCdCvmManager
	 *            the new wallet cd cvm manager. See {@link WalletCdCvmManager}
	 */
	public void setWalletCdCvmManager(WalletCdCvmManager mWalletCdCvmManager) {
		this.mWalletCdCvmManager = mWalletCdCvmManager;
	}

	/**
	 * Returns the wallet advice manager
	 *
	 * @return the wallet advice manager. See {@link WalletAdviceManager}
	 */
	public WalletAdviceManager getWalletAdviceManager() {
		return mWalletAdviceManager;
	}

	/**
	 * Sets the wallet advice manager
	 *
	 * @param mWalletAdviceManager
	 *            the new wallet advice manager. See {@link WalletAdviceManager}
	 */
	public void setWalletAdviceManager(WalletAdviceManager mWalletAdviceManager) {
		this.mWalletAdviceManager = mWalletAdviceManager;
	}

	/**
	 * Returns whether the transaction is magstripe
	 *
	 * @return the isMagstripe
	 */
	public boolean isMagstripe() {
		return isMagstripe;
	}

	/**
	 * Set the magstripe property.
	 *
	 * @param isMagstripe
	 *            the isMagstripe to set
	 */
	public void setMagstripe(boolean isMagstripe) {
		// This flag selects which branch of getTransactionRange runs. It defaults to false, the
		// non-magstripe path.
		this.isMagstripe = isMagstripe;
	}

	/**
	 * Getter Cryptogram Generator.
	 *
	 * @return mCryptogramGenerator
	 */
	public CryptogramGenerator getCryptogramGenerator() {
		return mCryptogramGenerator;
	}

	/**
	 * Sets the Cryptogram Generator
	 *
	 * @param cryptogramGenerator the new cryptogram generator
	 */
	public void setCryptogramGenerator(CryptogramGenerator cryptogramGenerator) {
		this.mCryptogramGenerator = cryptogramGenerator;
	}

	/**
	 * Sets the TransactionCredentialsManager
	 *
	 * @param transactionCredentialsManager the new transaction credentials manager
	 */
	public void setTransactionCredentialsManager(TransactionCredentialsManager transactionCredentialsManager) {
		this.mTransactionCredentialsManager = transactionCredentialsManager;
	}
	/**
	 * Gets the TransactionCredentialsManager
	 *
	 * @return the TransactionCredentialsManager
	 */

	public TransactionCredentialsManager getTransactionCredentialsManager() {
		return mTransactionCredentialsManager;
	}

	public TransactionIdGenerator getTransactionIdGenerator() {
		return mTransactionIdGenerator;
	}

	public void setTransactionIdGenerator(TransactionIdGenerator mTransactionIdGenerator) {
		this.mTransactionIdGenerator = mTransactionIdGenerator;
	}
}
