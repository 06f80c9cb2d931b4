package com.sylatix.mchipengine.transaction;

import com.sylatix.mchipengine.transactiondata.DsrpInputRecord;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;

/**
 * A context for a DSRP transaction.
 */
public final class DsrpTransaction extends BaseTransaction {

    /**
     * Input for the transaction.
     */
    public DsrpInputRecord dsrpInputRecord;

    /**
     * Returns {@link com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope#DSRP}
     * to indicate that this is a DSRP transaction.
     * @return DSRP credentials scope
     */
    @Override
    public CredentialsScope getScope() {
        // This scope makes getTransactionRange return HIGH_VALUE without reading data objects.
        // TransactionTypeResolver casts to DsrpTransaction on it, so only this class should report
        // DSRP.
        return CredentialsScope.DSRP;
    }
}
