package com.sylatix.mchipengine.transactionmanagement.engine;

import com.sylatix.mchipengine.MChipEngineCallback;
import com.sylatix.mchipengine.assessment.ContactlessAssessmentSuite;
import com.sylatix.mchipengine.assessment.DsrpAssessmentSuite;
import com.sylatix.mchipengine.authentication.AuthenticationManager;
import com.sylatix.mchipengine.cardprofile.CardProfile;
import com.sylatix.mchipengine.cryptogram.CryptogramGenerator;
import com.sylatix.mchipengine.emvtags.EmvInputTagManager;
import com.sylatix.mchipengine.emvtags.EmvOutputTagManager;
import com.sylatix.mchipengine.extendedtransactioninformation.ContactlessExtendedInformationManager;
import com.sylatix.mchipengine.extendedtransactioninformation.DsrpExtendedInformationManager;
import com.sylatix.mchipengine.transactionmanagement.TransactionIdGenerator;
import com.sylatix.mchipengine.transactionmanagement.WalletCallbackWrapper;
import com.sylatix.mchipengine.transactionmanagement.context.ContactlessTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.context.DsrpTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.McbpCrypto2D;

/**
 * Creates a new transaction engine, on a new and fully wired transaction context, for every
 * contactless tap and every DSRP call.
 */
public class TransactionEngineFactory {

    /** The kind of engine to create. */
    public enum EngineType {
        CONTACTLESS,
        DSRP
    }

    private McbpCrypto2D mMcbpCrypto2D;
    private WalletCallbackWrapper mWalletCallbackWrapper;
    private CardProfile mCardProfile;
    private MChipEngineCallback mMChipEngineCallback;
    private MChipLogger mLogger = MChipLoggerInstance.getInstance();

    /**
     * @param mcbpCrypto2D          the wallet's crypto callback
     * @param walletCallbackWrapper the wallet's managers
     * @param cardProfile           the checked card profile
     * @param mChipEngineCallback   the engine that receives the end of the transaction
     */
    public TransactionEngineFactory(McbpCrypto2D mcbpCrypto2D,
                                    WalletCallbackWrapper walletCallbackWrapper,
                                    CardProfile cardProfile,
                                    MChipEngineCallback mChipEngineCallback) {
        mMcbpCrypto2D = mcbpCrypto2D;
        mWalletCallbackWrapper = walletCallbackWrapper;
        mCardProfile = cardProfile;
        mMChipEngineCallback = mChipEngineCallback;
    }

    /**
     * Returns a new engine of the given type. Only the context, its extended information manager,
     * its assessment suite and the engine differ by type; the rest of the wiring is shared.
     *
     * @param engineType CONTACTLESS or DSRP
     * @return the new engine
     */
    public TransactionEngine getEngine(EngineType engineType) {
        mLogger.d("Creating %s transaction engine", engineType);

        if (engineType == EngineType.DSRP) {
            DsrpTransactionContext dsrpContext = new DsrpTransactionContext();
            wireContext(dsrpContext,
                    mCardProfile.getDsrpData().isTransactionIdRequired());
            dsrpContext.setExtendedInformationManager(new DsrpExtendedInformationManager(dsrpContext));
            // The suite with the six DSRP input pre-checks. The input arrives after this engine
            // is created, so the suite cannot be chosen by cryptogram type.
            dsrpContext.setAssessmentSuite(new DsrpAssessmentSuite());
            return new DsrpTransactionEngine(dsrpContext);
        }

        ContactlessTransactionContext contactlessContext = new ContactlessTransactionContext();
        wireContext(contactlessContext,
                mCardProfile.getContactlessData().isTransactionIdRequired());
        contactlessContext.setExtendedInformationManager(
                new ContactlessExtendedInformationManager(contactlessContext));
        contactlessContext.setAssessmentSuite(new ContactlessAssessmentSuite());
        return new ContactlessTransactionEngine(contactlessContext);
    }

    /**
     * Sets everything both kinds of context take. The cryptogram generator gets the same two tag
     * managers as the context, so it reads what the engine and the handlers put there.
     */
    private void wireContext(TransactionContext transactionContext, boolean isTransactionIdRequired) {
        transactionContext.setMChipEngineCallback(mMChipEngineCallback);
        transactionContext.setMcbpCrypto2D(mMcbpCrypto2D);
        transactionContext.setCardProfile(mCardProfile);

        EmvInputTagManager emvInputTagManager = new EmvInputTagManager();
        EmvOutputTagManager emvOutputTagManager = new EmvOutputTagManager();
        transactionContext.setEmvInputTagManager(emvInputTagManager);
        transactionContext.setEmvOutputTagManager(emvOutputTagManager);
        transactionContext.setCryptogramGenerator(
                new CryptogramGenerator(emvInputTagManager, emvOutputTagManager));

        transactionContext.setAuthenticationManager(
                new AuthenticationManager(mWalletCallbackWrapper.getWalletCdCvmManager(), mCardProfile));
        transactionContext.setWalletConsentManager(mWalletCallbackWrapper.getWalletConsentManager());
        transactionContext.setWalletCdCvmManager(mWalletCallbackWrapper.getWalletCdCvmManager());
        transactionContext.setWalletAdviceManager(mWalletCallbackWrapper.getWalletAdviceManager());
        transactionContext.setTransactionCredentialsManager(
                mWalletCallbackWrapper.getTransactionCredentialsManager());
        transactionContext.setTransactionIdGenerator(new TransactionIdGenerator(isTransactionIdRequired));
    }
}
