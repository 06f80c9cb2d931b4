package com.sylatix.mchipengine.transaction;

import com.sylatix.mchipengine.transactiondata.PreviousTapContext;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Purpose;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;

import java.util.List;

/**
 * A context for a contactless transaction.
 */
public final class ContactlessTransaction extends BaseTransaction {

    /**
     * Shared previous tap context; set once until it is reset.
     */
    public static PreviousTapContext sharedHandler;

    /**
     * Transaction data of the contactless transaction.
     */
    public MChipByteArray transactionData;
    public MChipByteArray responseData;

    /**
     * The purpose of the transaction input.
     */
    public Purpose purpose = Purpose.UNKNOWN;

    /**
     * First list of DOL entries.
     */
    public List<DolEntry> cdol1Entries;

    /**
     * Second list of DOL entries.
     */
    public List<DolEntry> cdol2Entries;

    /**
     * Returns {@link com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope#CONTACTLESS}
     * to indicate that this is a contactless transaction.
     * @return contactless credentials scope
     */
    @Override
    public CredentialsScope getScope() {
        // This scope sends TransactionTypeResolver to the data objects and getTransactionRange to
        // the CVM-results or value-indicator checks.
        return CredentialsScope.CONTACTLESS;
    }

    /**
     * Register a PreviousTapContext instance if one has not already been registered.
     * @param previousTapHandler the previous tap context to register
     */
    public static void setSharedHandler(final PreviousTapContext previousTapHandler) {

        MChipLoggerInstance.getInstance();

        // The first registration wins. Later calls are ignored until resetSharedHandler clears the
        // field, and passing null while it is unset leaves it unset. The field is static, so all
        // contactless transactions share it.
        if (ContactlessTransaction.sharedHandler == null) {
            ContactlessTransaction.sharedHandler = previousTapHandler;
            (new Object[1])[0] = previousTapHandler;
        }

    }

    /**
     * Clears any registered PreviousTapContext instance.
     */
    public static void resetSharedHandler() {
        // After this, the next setSharedHandler call registers a new context.
        ContactlessTransaction.sharedHandler = null;
        MChipLoggerInstance.getInstance();
    }
}
