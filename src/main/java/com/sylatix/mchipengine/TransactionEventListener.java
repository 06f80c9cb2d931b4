/*
 * Declares callbacks for an APDU timeout and for finished processing with its log record.
 */
package com.sylatix.mchipengine;

import com.sylatix.mchipengine.transactiondata.ContactlessLogRecord;

public interface TransactionEventListener {

    void onNotReceivedApduWithinTimeLimit();

    void onTransactionProcessingFinished(final ContactlessLogRecord result);
}
