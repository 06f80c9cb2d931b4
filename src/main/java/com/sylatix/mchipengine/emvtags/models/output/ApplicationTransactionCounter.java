/*
 * Wraps the raw application transaction counter bytes as this tag's value and decodes them once,
 * at construction, into an int for toInt. toTlv pairs the same value with tag 9F 36. toString
 * writes both the decoded and the raw form to the shared logger and returns only a fixed label.
 */
package com.sylatix.mchipengine.emvtags.models.output;

import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

public class ApplicationTransactionCounter extends EmvOutputTagModelBase<MChipByteArray> {
	private static final MChipByteArray APPLICATION_TRANSACTION_COUNTER_ATC_TAG = MChipByteArray.of(new byte[]{(byte) 0x9f, 0x36});
	private int value;

	public ApplicationTransactionCounter(byte[] rawAtc) throws InvalidInputException {
		mValue = MChipByteArray.of(rawAtc);
		// The counter is decoded only here, so toInt reports the bytes as they were at
		// construction; the cast to int keeps the low 32 bits of the long.
		value = (int)ByteUtils.longFromByteArray(mValue.getBytes());
	}

	@Override
	public MChipByteArray getValue() {
		return mValue;
	}

  public TlvObject toTlv() throws InvalidInputException, InvalidLengthException, InvalidTagException {
    return new TlvObject(APPLICATION_TRANSACTION_COUNTER_ATC_TAG, MChipByteArray.of(mValue));
  }

	public int toInt() {
		return value;
	}

  @Override
  public String toString(){
    // Every toString call also writes a debug log entry, so string concatenation of this object
    // has a logging side effect.
    MChipLoggerInstance.getInstance().d("[ApplicationTransactionCounter=" + value + " (raw bytes=" + mValue + ")]");
    return "ApplicationTransactionCounter";
  }
}
