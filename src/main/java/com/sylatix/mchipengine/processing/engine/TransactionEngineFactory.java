/*
 * Builds a new transaction and its matching engine for a contactless or DSRP flow. The crypto
 * provider, wallet managers, card profile and event listener given to the constructor are shared
 * by every transaction this factory creates, while each create call makes a fresh data registry,
 * transaction context, CDCVM session, cryptogram input builder and digest calculator. CONTACTLESS
 * pairs a ContactlessTransaction with SecondaryAssessment and ContactlessContext; DSRP pairs a
 * DsrpTransaction with PrimaryAssessment and DsrpContext. The engine is created before the
 * remaining transaction fields are set, so engine constructors only store the transaction.
 */
package com.sylatix.mchipengine.processing.engine;

import com.sylatix.mchipengine.TransactionEventListener;
import com.sylatix.mchipengine.assessment.PrimaryAssessment;
import com.sylatix.mchipengine.assessment.SecondaryAssessment;
import com.sylatix.mchipengine.cdcvm.CdCvmSession;
import com.sylatix.mchipengine.context.ContactlessContext;
import com.sylatix.mchipengine.context.DsrpContext;
import com.sylatix.mchipengine.cryptogram.CryptogramInputBuilder;
import com.sylatix.mchipengine.data.DataObjectRegistry;
import com.sylatix.mchipengine.data.TransactionContext;
import com.sylatix.mchipengine.session.DigestCalculator;
import com.sylatix.mchipengine.session.WalletManagerSet;
import com.sylatix.mchipengine.transaction.BaseTransaction;
import com.sylatix.mchipengine.transaction.ContactlessTransaction;
import com.sylatix.mchipengine.transaction.DsrpTransaction;
import com.sylatix.mchipengine.cardprofile.CardProfile;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.McbpCrypto2D;

/**
 * The Transaction engine factory.
 */
public final class TransactionEngineFactory {

    /**
     * The enum Factory type.
     */
    public enum FactoryType {
        CONTACTLESS,
        DSRP
    }

    private McbpCrypto2D crypto;
    private WalletManagerSet managers;
    private CardProfile profile;
    private TransactionEventListener listener;

    public TransactionEngineFactory(McbpCrypto2D crypto, WalletManagerSet managers,
                                    CardProfile profile, TransactionEventListener listener) {

        this.crypto = crypto;
        this.managers = managers;
        this.profile = profile;
        this.listener = listener;
    }

    /**
     * Returns an engine whose transaction is fully wired; a new transaction is made on every call.
     */
    public TransactionEngine create(FactoryType type) {

        // Both enum values assign the transaction and engine in the switch below.
        BaseTransaction transaction = null;
        TransactionEngine engine = null;

        switch (type) {
            case CONTACTLESS:
                transaction = new ContactlessTransaction();
                transaction.riskAssessor = new SecondaryAssessment();
                transaction.paymentContext = new ContactlessContext((ContactlessTransaction) transaction);
                engine = new ContactlessTransactionEngine(transaction);
                break;
            case DSRP:
                transaction = new DsrpTransaction();
                transaction.riskAssessor = new PrimaryAssessment();
                transaction.paymentContext = new DsrpContext((DsrpTransaction) transaction);
                engine = new DsrpEngine(transaction);
                break;
        }

        // The event listener is assigned after the engine is built; the contactless engine's timer
        // callback reads it only when the timer fires.
        transaction.eventListener = listener;
        transaction.cardProfile = this.profile;
        transaction.credentialsManager = managers.credentialsManager;

        // Each transaction gets its own registry and context. These are created before the
        // CryptogramInputBuilder because it must be given these same instances.
        transaction.dataObjects = new DataObjectRegistry();
        transaction.transactionContext = new TransactionContext();
        // Each transaction gets its own CDCVM session, while the CDCVM manager itself is shared.
        transaction.cdCvmSession = new CdCvmSession(managers.cdCvmManager);
        transaction.consentManager = managers.consentManager;
        transaction.cdCvmManager = managers.cdCvmManager;
        transaction.adviceManager = managers.adviceManager;

        transaction.crypto = crypto;

        // The builder receives the same registry and context instances that the engine later
        // fills, so the values registered during processing reach the cryptogram input.
        transaction.cryptogramInputBuilder = new CryptogramInputBuilder(transaction.dataObjects, transaction.transactionContext);
        // Whether digests are computed comes from the profile's transaction-id flag.
        transaction.digestHelper = new DigestCalculator((type == FactoryType.DSRP
                ? profile.getDsrpData() : profile.getContactlessData()).isTransactionIdRequired());

        return engine;
    }
}
