/*
 * Result of a DSRP transaction: PAN, PAN sequence number, PAR, expiry date, cryptogram and its
 * data, UCAF version, amount, currency, ATC, unpredictable number, track 2 data, cryptogram type
 * and transaction identifier. All are set once in the constructor, and the class has no setters.
 * The DsrpOutputData overrides convert the stored PAN, sequence number and expiry date to byte
 * arrays on each call, while getPanData and getPanSequenceNumberData return the stored String and
 * int directly. toString logs every field except the PAR and transaction identifier, and it masks
 * the PAN and hides the track 2 data.
 */
package com.sylatix.mchipengine.transactionmanagement.models;

import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipDate;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CryptogramDataType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.UcafVersion;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DsrpOutputData;

public class MChipDsrpOutputData implements DsrpOutputData {

	private String mPan;
	private int mPanSequenceNumber;
	private byte[] mPar;
	private MChipDate mExpiryDate;
	private byte[] mCryptogram;
	private byte[] mTransactionCryptogramData;
	private UcafVersion mUcafVersion;
	private byte[] mTransactionAmount;
	private byte[] mCurrencyCode;
	private int mAtc;
	private byte[] mUnpredictableNumber;
	private String mTrack2Data;
	private CryptogramDataType mCryptogramDataType;
	private byte[] mTransactionId;

	/**
	 * The parameter cryptogramData is stored as mTransactionCryptogramData, and par and
	 * transactionId come last in the argument list, so callers must keep this order. Arrays are
	 * stored by reference.
	 */
	public MChipDsrpOutputData(String pan, int panSequenceNumber, MChipDate expiryDate, byte[] cryptogram, byte[] cryptogramData, UcafVersion ucafVersion,
			byte[] transactionAmount, byte[] currencyCode, int atc, byte[] unpredictableNumber, String track2Data,
			CryptogramDataType cryptogramDataType, byte[] par, byte[] transactionId) {
		mPan = pan;
		mPanSequenceNumber = panSequenceNumber;

		mPar = par;
		mExpiryDate = expiryDate;
		mCryptogram = cryptogram;
		mTransactionCryptogramData = cryptogramData;
		mUcafVersion = ucafVersion;
		mTransactionAmount = transactionAmount;
		mCurrencyCode = currencyCode;
		mAtc = atc;
		mUnpredictableNumber = unpredictableNumber;
		mTrack2Data = track2Data;
		mCryptogramDataType = cryptogramDataType;
		mTransactionId = transactionId;
	}

	public String getPanData() {
		return mPan;
	}

	public int getPanSequenceNumberData() {
		return mPanSequenceNumber;
	}

	@Override
	public byte[] getPan() {
		// getBytes() with no charset uses the platform default encoding. For a PAN made only of
		// digits, this gives one byte per digit; for example, "1234" gives four bytes.
		return mPan.getBytes();
	}

	@Override
	public byte[] getPanSequenceNumber() {
		// The byte layout returned is whatever ByteUtils.intToByteArray produces for the stored
		// int.
		return ByteUtils.intToByteArray(mPanSequenceNumber);
	}

	@Override
	public byte[] getPar() {
		return mPar;
	}

	@Override
	public byte[] getExpirationDate() {
		return MChipByteArray.of(mExpiryDate.toHexString()).getBytes();
	}

	@Override
	public byte[] getTrack2EquivalentData() {
		return mTrack2Data.getBytes();
	}

	@Override
	public byte[] getTransactionId() {
		return mTransactionId;
	}

	public MChipDate getExpiryDate() {
		return mExpiryDate;
	}

	@Override
	public byte[] getCryptogram() {
		return mCryptogram;
	}

	@Override
	public byte[] getTransactionCryptogramData() {
		return mTransactionCryptogramData;
	}

	public UcafVersion getUcafVersion() {
		return mUcafVersion;
	}

	public byte[] getTransactionAmount() {
		return mTransactionAmount;
	}

	public byte[] getCurrencyCode() {
		return mCurrencyCode;
	}

	public int getAtc() {
		return mAtc;
	}

	public byte[] getUnpredictableNumber() {
		return mUnpredictableNumber;
	}

	public String getTrack2Data() {
		return mTrack2Data;
	}

	@Override
	public CryptogramDataType getCryptogramDataType() {
		return mCryptogramDataType;
	}

	@Override
	public String toString() {
		// The attributes are written to the debug log; only a fixed label is returned.
		MChipLogger mChipLogger = MChipLoggerInstance.getInstance();
		mChipLogger.d("mchipDsrpOutputData=");
		mChipLogger.d("[mPan=%s", maskPan(mPan));
		mChipLogger.d("mPanSequenceNumber=%s", mPanSequenceNumber);
		mChipLogger.d("mExpiryDate=%s", mExpiryDate.toHexString());
		mChipLogger.d("mCryptogram=%s", MChipByteArray.of(mCryptogram).toHexString());
		mChipLogger.d("mTransactionCryptogramData=%s", MChipByteArray.of(mTransactionCryptogramData).toHexString());
		mChipLogger.d("mUcafVersion=%s", mUcafVersion);
		mChipLogger.d("mTransactionAmount=%s", MChipByteArray.of(mTransactionAmount).toHexString());
		mChipLogger.d("mCurrencyCode=%s", MChipByteArray.of(mCurrencyCode).toHexString());
		mChipLogger.d("mAtc=%s", mAtc);
		mChipLogger.d("mUnpredictableNumber=%s", MChipByteArray.of(mUnpredictableNumber).toHexString());
		// Track 2 data is replaced by a fixed placeholder, so its contents never reach the log,
		// but a missing value is still logged as null.
		mChipLogger.d("mTrack2Data=%s", (mTrack2Data != null ? "****" : null));
		mChipLogger.d("mCryptogramDataType=%s", mCryptogramDataType);
		mChipLogger.d("]");

		return "DsrpOutputData";
	}

	/**
	 * Keeps only the last four digits of the PAN for logging.
	 */
	private static String maskPan(String pan) {
		if (pan == null) {
			return null;
		}
		// For example, "1234567890123456" is logged as "****3456". A PAN of four characters or
		// fewer becomes "****" alone, so none of it is shown.
		return pan.length() <= 4 ? "****" : "****" + pan.substring(pan.length() - 4);
	}
}
