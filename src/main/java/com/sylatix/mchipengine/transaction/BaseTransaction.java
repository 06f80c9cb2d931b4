package com.sylatix.mchipengine.transaction;

import com.sylatix.mchipengine.TransactionEventListener;
import com.sylatix.mchipengine.assessment.AssessmentBase;
import com.sylatix.mchipengine.cardprofile.CardProfile;
import com.sylatix.mchipengine.cdcvm.CdCvmSession;
import com.sylatix.mchipengine.context.PaymentContext;
import com.sylatix.mchipengine.cryptogram.CryptogramInputBuilder;
import com.sylatix.mchipengine.data.DataObjectRegistry;
import com.sylatix.mchipengine.data.TransactionContext;
import com.sylatix.mchipengine.tlv.CvmResults;
import com.sylatix.mchipengine.tlv.TerminalCapabilities;
import com.sylatix.mchipengine.error.ChipEmptyException;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.session.DigestCalculator;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.McbpCrypto2D;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.TransactionCredentialsManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletAdviceManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletCdCvmManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletConsentManager;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionRange;

/**
 * Base context of a transaction, holding the objects used while processing it.
 */
public abstract class BaseTransaction {

    /**
     * Payment context of the transaction.
     */
    public PaymentContext paymentContext;

    /**
     * Transaction context data.
     */
    public TransactionContext transactionContext;

    /**
     * Data objects of the transaction.
     */
    public DataObjectRegistry dataObjects;

    /**
     * The assessment base controlling risk analysis.
     */
    public AssessmentBase riskAssessor;

    /**
     * CD CVM session of the transaction.
     */
    public CdCvmSession cdCvmSession;

    /**
     * Cryptogram input builder.
     */
    public CryptogramInputBuilder cryptogramInputBuilder;

    /**
     * Card profile configuration.
     */
    public CardProfile cardProfile;

    /**
     * Cryptographic operations interface.
     */
    public McbpCrypto2D crypto;

    /**
     * Digest calculator for session data.
     */
    public DigestCalculator digestHelper;

    /**
     * Listener for transaction events.
     */
    public TransactionEventListener eventListener;

    /**
     * Wallet callback for consent handling.
     */
    public WalletConsentManager consentManager;

    /**
     * Wallet callback for advice handling.
     */
    public WalletAdviceManager adviceManager;

    /**
     * Wallet callback for credential management.
     */
    public TransactionCredentialsManager credentialsManager;

    /**
     * Wallet callback for Consumer Device CVM handling.
     */
    public WalletCdCvmManager cdCvmManager;

    /**
     * Selects which data objects decide the transaction range.
     */
    public boolean magstripe;

    /**
     * The logger used for diagnostic output.
     */
    protected MChipLogger logger;

    /**
     * Constructor for the instance.
     */
    protected BaseTransaction() {
        // false by default, which selects the CVM-results path in getTransactionRange. true
        // selects the value-indicator path.
        this.magstripe = false;
        this.logger = MChipLoggerInstance.getInstance();
    }

    /**
     * Returns the {@link CredentialsScope} of this transaction.
     * @return the scope of this transaction (contactless or DSRP)
     */
    public abstract CredentialsScope getScope();

    /**
     * Determines the transaction range (high value, low value or unknown).
     * For DSRP, returns HIGH_VALUE. For contactless, checks the CVM results and terminal capabilities data objects.
     * @return the transaction range
     * @throws EngineException if the transaction range cannot be determined
     */
    public final TransactionRange getTransactionRange() throws EngineException {

        // High value for DSRP
        if (this.getScope() == CredentialsScope.DSRP) {
            // This is decided before any data object is read, so DSRP never yields UNKNOWN.
            return TransactionRange.HIGH_VALUE;
        }

        // CVM-results path: no CVM results gives UNKNOWN. Online PIN gives LOW_VALUE unless
        // non-empty capabilities are not no-CVM only. Everything else gives HIGH_VALUE.
        if (this.magstripe == false) {

            CvmResults cvmResults;

            // CVM results
            try {
                cvmResults = this.dataObjects.getCvmResults();
            } catch (ChipEmptyException ignored) {
                return TransactionRange.UNKNOWN;
            }

            // Online PIN in the CVM results: low value, unless the terminal capabilities
            // are present and say otherwise.
            if (cvmResults.isOnlinePin()) {

                // Terminal Capabilities
                TerminalCapabilities terminalCapabilities;
                try {
                    terminalCapabilities
                        = this.dataObjects.getTerminalCapabilities();
                } catch (ChipEmptyException ignored) {
                    // With online PIN, missing capabilities mean LOW_VALUE here. The other path
                    // returns UNKNOWN in that case.
                    return TransactionRange.LOW_VALUE;
                }

                // Empty terminal capabilities: low value
                if (!terminalCapabilities.isSupportedByTheTerminal()) {
                    return TransactionRange.LOW_VALUE;
                }

                // Bit 3 set: low value. Otherwise, it is high value.
                if (terminalCapabilities.isNoCvmOnlySupported()) {
                    return TransactionRange.LOW_VALUE;
                }
            }

            // Without online PIN, the terminal capabilities are never read.
            return TransactionRange.HIGH_VALUE;
        }

        // The value indicator decides the range when it is present
        try {
            // The value indicator is fetched twice. Either fetch may throw, which falls through to
            // the capabilities check, as does an indicator that is not present.
            if (this.dataObjects.getMobileSupportIndicator().isSupportedByTheTerminal()) {
                return this.dataObjects.getMobileSupportIndicator().isCdCvmRequired() ? TransactionRange.HIGH_VALUE
                                                : TransactionRange.LOW_VALUE;
            }
        } catch (ChipEmptyException ignored) {
            // fall through to the terminal capabilities
        }

        // Terminal Capabilities
        try {
            // In this path, missing or empty capabilities give UNKNOWN rather than LOW_VALUE.
            if (!this.dataObjects.getTerminalCapabilities().isSupportedByTheTerminal()) {
                return TransactionRange.UNKNOWN;
            } else if (this.dataObjects.getTerminalCapabilities().isNoCvmOnlySupported()) {
                return TransactionRange.LOW_VALUE;
            }
        } catch (ChipEmptyException ignored) {
            return TransactionRange.UNKNOWN;
        }

        // Reached only when the capabilities are non-empty and not no-CVM only.
        return TransactionRange.HIGH_VALUE;
    }

}
