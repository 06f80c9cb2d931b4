/*
 * Holds a transaction outcome, terminal information, transaction information and transaction id
 * for one contactless log entry, and hands them out through the ContactlessLog getters. The
 * constructor is the only place the fields are set, since no setter exists. getTransactionId
 * differs from the other getters: it unwraps the stored MChipByteArray into a byte[] rather than
 * returning the stored object.
 */
package com.sylatix.mchipengine.transactiondata;

import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionOutcome;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.ContactlessLog;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.TerminalInformation;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.TransactionInformation;

/**
 * Read-only view of one contactless transaction log entry. The fields are fixed at construction.
 */
public final class ContactlessLogRecord implements ContactlessLog {

  private TransactionOutcome outcome;
  private TerminalInformation terminalInfo;
  private TransactionInformation transactionInfo;
  private MChipByteArray transactionId;

  /**
   * Stores each reference as passed, with no null check or copy, so a null argument is kept and
   * only surfaces when its getter is used.
   */
  public ContactlessLogRecord(
      TransactionOutcome outcome,
      TerminalInformation terminalInfo,
      TransactionInformation transactionInfo,
      MChipByteArray transactionId) {
    this.outcome = outcome;
    this.terminalInfo = terminalInfo;
    this.transactionInfo = transactionInfo;
    this.transactionId = transactionId;
  }

  @Override
  public TransactionOutcome getTransactionOutcome() {
    // Returns the stored reference, so a null outcome passed to the constructor comes back as
    // null.
    return outcome;
  }

  @Override
  public TerminalInformation getTerminalInformation() {
    return terminalInfo;
  }

  @Override
  public TransactionInformation getTransactionInformation() {
    return transactionInfo;
  }

  /**
   * Callers get byte[] while the field is an MChipByteArray, so the conversion happens on every
   * call.
   */
  @Override
  public byte[] getTransactionId() {
    // A null transactionId makes this throw NullPointerException.
    return transactionId.getBytes();
  }

  @Override
  public String toString() {
    MChipLoggerInstance.getInstance();
    Object[] arguments = new Object[4];
    arguments[0] = outcome != null ? outcome : "";
    arguments[0] = terminalInfo != null ? terminalInfo : "";
    arguments[0] = transactionInfo != null ? transactionInfo : "";
    arguments[0] = transactionId != null ? transactionId : "";
    return "MchipContactlessLog";
  }
}
