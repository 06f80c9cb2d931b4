package com.sylatix.mchipengine.transactiontype;

import com.sylatix.mchipengine.tlv.MerchantCategoryCode;
import com.sylatix.mchipengine.tlv.TransactionType;
import com.sylatix.mchipengine.error.ChipEmptyException;
import com.sylatix.mchipengine.transaction.BaseTransaction;
import com.sylatix.mchipengine.transaction.DsrpTransaction;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.RichTransactionType;

/**
 * Resolves the wallet-layer transaction type from a transaction's input data.
 */
public final class TransactionTypeResolver {

    /**
     * The transaction context from which the transaction type is resolved.
     */
    private BaseTransaction transaction;

    /**
     * @param transactionParam              transaction to resolve
     */
    public TransactionTypeResolver(final BaseTransaction transactionParam) {

        this.transaction = transactionParam;
    }

    /**
     * Resolves the transaction type for the transaction.
     * @return transaction type
     * @throws ChipEmptyException           if required data objects are missing
     */
    public RichTransactionType getTransactionType() throws ChipEmptyException {

        // Stays 0 for a scope other than contactless or DSRP. Because 0 equals UNSPECIFIED, such a
        // transaction maps to PURCHASE.
        byte transactionType = 0;

        // Use the correct source of transaction data based on scope:
        // - contactless: the TransactionType data object
        // - DSRP: input data
        if (this.transaction.getScope() == CredentialsScope.CONTACTLESS) {

            // Get the transaction type from the TransactionType data object
            transactionType = ((TransactionType) this.transaction.dataObjects
                    .getObject(TransactionType.class)).getValue();

            // A zero basic data value together with a special merchant category code
            // is reported as a transit transaction.
            try {
                // Only this block is guarded. A missing TransactionType object above is not caught
                // here and propagates to the caller.
                MerchantCategoryCode mcc = this.transaction.dataObjects
                        .getObject(MerchantCategoryCode.class);
                // Both conditions must hold. A non-zero amount or an ordinary merchant code falls
                // through to the TransactionType mapping.
                if (this.transaction.dataObjects.getAmountAuthorized().getValue() == 0L
                        && mcc.isTransitMerchant()) {
                    return RichTransactionType.TRANSIT;
                }
            } catch (ChipEmptyException e) {
                // If the data objects are not set, simply use the transaction
                // type from TransactionType
            }

        } else if (this.transaction.getScope() == CredentialsScope.DSRP) {

            // Retrieve the transaction type from the input record
            transactionType = ((DsrpTransaction) this.transaction).dsrpInputRecord.getTransactionType();
        }

        // Map the transaction type value to the wallet-layer type; any other value is unknown.
        if (transactionType == TransactionTypeResolver.UNSPECIFIED) {
            // The comparison is on signed byte values; all four constants fit in a signed byte.
            return RichTransactionType.PURCHASE;
        } else if (transactionType == TransactionTypeResolver.CASHBACK) {
            return RichTransactionType.PURCHASE_WITH_CASHBACK;
        } else if (transactionType == TransactionTypeResolver.CASH) {
            return RichTransactionType.CASH;
        } else if (transactionType == TransactionTypeResolver.REFUND) {
            return RichTransactionType.REFUND;
        } else {
            // Any unlisted value yields UNKNOWN rather than an exception.
            return RichTransactionType.UNKNOWN;
        }
    }

    /**
     * Unspecified transaction type value.
     */
    private static final byte UNSPECIFIED = (byte) 0x00;

    /**
     * Cashback transaction type value.
     */
    private static final byte CASHBACK = (byte) 0x09;

    /**
     * Cash transaction type value.
     */
    private static final byte CASH = (byte) 0x01;

    /**
     * Refund transaction type value.
     */
    private static final byte REFUND = (byte) 0x20;
}
