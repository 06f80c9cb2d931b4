/*
 * Callbacks that MChipEngine implements and hands to its TransactionEngineFactory as itself, so
 * transaction processing can report back to it.
 */
package com.sylatix.mchipengine;

import com.sylatix.mchipengine.transactionmanagement.models.MChipContactlessLog;

/**
 * The MChipEngine callbacks
 */
public interface MChipEngineCallback {

	/**
	 * MChipEngine handles this by aborting with a terminal inactivity timeout and returning to
	 * IDLE.
	 */
	void onNotReceivedApduWithinTimeLimit();

	/**
	 * In MChipEngine, a WALLET_ACTION_REQUIRED outcome starts the five-minute authentication
	 * timer, and any other outcome cancels it.
	 */
	void onTransactionProcessingFinished(MChipContactlessLog mChipContactlessLog);
}
