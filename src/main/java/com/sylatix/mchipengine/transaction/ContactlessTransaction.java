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
    public static PreviousTapContext previousTapContext;

    /**
     * Transaction data of the contactless transaction.
     */
    public MChipByteArray cdolValues;
    public MChipByteArray pdolValues;

    /**
     * The purpose of the transaction input.
     */
    public Purpose purpose = Purpose.UNKNOWN;

    /**
     * First list of DOL entries.
     */
    public List<DolEntry> udolEntries;

    /**
     * Second list of DOL entries.
     */
    public List<DolEntry> cdolEntries;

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
    public static void setPreviousTapContext(final PreviousTapContext previousTapHandler) {

        MChipLoggerInstance.getInstance();

        // The first registration wins. Later calls are ignored until resetPreviousTapContext clears the
        // field, and passing null while it is unset leaves it unset. The field is static, so all
        // contactless transactions share it.
        if (ContactlessTransaction.previousTapContext == null) {
            ContactlessTransaction.previousTapContext = previousTapHandler;
            (new Object[1])[0] = previousTapHandler;
        }

    }

    /**
     * Clears any registered PreviousTapContext instance.
     */
    public static void resetPreviousTapContext() {
        // After this, the next setPreviousTapContext call registers a new context.
        ContactlessTransaction.previousTapContext = null;
        MChipLoggerInstance.getInstance();
    }
}
