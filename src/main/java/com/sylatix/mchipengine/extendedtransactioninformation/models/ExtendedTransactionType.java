package com.sylatix.mchipengine.extendedtransactioninformation.models;

import com.sylatix.mchipengine.emvtags.EmvInputTagManager;
import com.sylatix.mchipengine.emvtags.exceptions.ModelNotFoundException;
import com.sylatix.mchipengine.transactionmanagement.context.DsrpTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.RichTransactionType;

/**
 * Resolves the wallet-facing transaction type of a transaction from its input data.
 */
public class ExtendedTransactionType {

    /** Transaction type values (tag 9C) */
    private static final byte TRANSACTION_TYPE_PURCHASE = (byte) 0x00;
    private static final byte TRANSACTION_TYPE_CASH = (byte) 0x01;
    private static final byte TRANSACTION_TYPE_PURCHASE_WITH_CASHBACK = (byte) 0x09;
    private static final byte TRANSACTION_TYPE_REFUND = (byte) 0x20;

    private TransactionContext mTransactionContext;

    public ExtendedTransactionType(TransactionContext transactionContext) {
        mTransactionContext = transactionContext;
    }

    /**
     * Contactless reads the transaction type tag 9C, and reports TRANSIT when the authorized
     * amount is 0 at a transit merchant. DSRP reads the type from the DSRP input data. Any value
     * other than purchase, cash, purchase with cashback or refund gives UNKNOWN.
     *
     * @return the transaction type
     * @throws ModelNotFoundException if the contactless transaction type tag was not received
     */
    public RichTransactionType getTransactionType() throws ModelNotFoundException {
        // Stays 0, so PURCHASE, for a scope other than contactless or DSRP.
        byte transactionType = 0;

        if (mTransactionContext.getCredentialsScope() == CredentialsScope.CONTACTLESS) {
            EmvInputTagManager emvInputTagManager = mTransactionContext.getEmvInputTagManager();

            // A missing transaction type is not caught here and reaches the caller.
            transactionType = emvInputTagManager.getTransactionType().getValue();

            try {
                if (emvInputTagManager.getAuthorizedAmount().getValue() == 0L
                        && emvInputTagManager.getMerchantCategoryCode().isTransitMerchant()) {
                    return RichTransactionType.TRANSIT;
                }
            } catch (ModelNotFoundException e) {
                // Without the amount or the merchant category code, the transaction type alone
                // decides.
            }
        } else if (mTransactionContext.getCredentialsScope() == CredentialsScope.DSRP) {
            transactionType = ((DsrpTransactionContext) mTransactionContext).getDsrpInputData().getTransactionType();
        }

        if (transactionType == TRANSACTION_TYPE_PURCHASE) {
            return RichTransactionType.PURCHASE;
        } else if (transactionType == TRANSACTION_TYPE_PURCHASE_WITH_CASHBACK) {
            return RichTransactionType.PURCHASE_WITH_CASHBACK;
        } else if (transactionType == TRANSACTION_TYPE_CASH) {
            return RichTransactionType.CASH;
        } else if (transactionType == TRANSACTION_TYPE_REFUND) {
            return RichTransactionType.REFUND;
        }
        return RichTransactionType.UNKNOWN;
    }
}
