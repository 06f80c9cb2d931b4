/*
 * Holds one contactless transaction's outcome, terminal information, transaction information and
 * transaction identifier. All four are set once through the constructor and read through the
 * ContactlessLog getters, since the class has no setters. toString sends each field to the debug
 * logger instead of building a string from them.
 */
package com.sylatix.mchipengine.transactionmanagement.models;

import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionOutcome;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.ContactlessLog;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.TerminalInformation;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.TransactionInformation;

public class MChipContactlessLog implements ContactlessLog {
	private TransactionOutcome mTransactionOutcome;
	private TerminalInformation mTerminalInformation;
	private TransactionInformation mTransactionInformation;
	private MChipByteArray mTransactionId;

	public MChipContactlessLog(TransactionOutcome transactionOutcome, TerminalInformation terminalInformation,
			TransactionInformation transactionInformation, MChipByteArray transactionId) {
		mTransactionOutcome = transactionOutcome;
		mTerminalInformation = terminalInformation;
		mTransactionInformation = transactionInformation;
		mTransactionId = transactionId;
	}

	@Override
	public TransactionOutcome getTransactionOutcome() {
		return mTransactionOutcome;
	}

	@Override
	public TerminalInformation getTerminalInformation() {
		return mTerminalInformation;
	}

	@Override
	public TransactionInformation getTransactionInformation() {
		return mTransactionInformation;
	}

	@Override
	public byte[] getTransactionId() {
		// The stored MChipByteArray is unwrapped to the raw byte array the interface returns. The
		// constructor does not check its arguments, so this call needs a non-null transaction
		// identifier.
		return mTransactionId.getBytes();
	}

	@Override
	public String toString() {
		// The attributes are written to the debug log; only a fixed label is returned.
		MChipLogger mChipLogger = MChipLoggerInstance.getInstance();
		// A null field is logged as an empty string rather than the text null. The opening bracket
		// is closed by the last log entry, so one record spans five log lines.
		mChipLogger.d("MChipContactlessLog = [mTransactionOutcome=%s", (mTransactionOutcome != null ? mTransactionOutcome : ""));
		mChipLogger.d("mTerminalInformation=%s", (mTerminalInformation != null ? mTerminalInformation : ""));
		mChipLogger.d("mTransactionInformation=%s", (mTransactionInformation != null ? mTransactionInformation : ""));
		mChipLogger.d("mTransactionId=%s", (mTransactionId != null ? mTransactionId : ""));
		mChipLogger.d("]");

		return "MchipContactlessLog";
	}
}
