/*
 * Mutable carrier for the inputs of a DSRP cryptogram request: amount, currency, transaction type,
 * unpredictable number, cryptogram type, date and country code. There is no constructor that takes
 * values, so callers fill the object through the setters before it is read through the
 * DsrpInputData getters. Each setter stores the given array or enum reference as it is, and each
 * getter hands that same reference back. Changing an array after setting it therefore changes what
 * later readers see.
 */
package com.sylatix.mchipengine.transactionmanagement.models;

import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipDate;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CryptogramDataType;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DsrpInputData;

public class MChipDsrpInputData implements DsrpInputData {
    private byte[] mTransactionAmount;
    private byte[] mCurrencyCode;
    /**
     * The transaction type is a primitive, so it reads 0 until setTransactionType is called, while
     * the array and enum fields read null.
     */
    private byte mTransactionType;
    private byte[] mUnpredictableNumber;
    private CryptogramDataType mCryptogramType;
    private byte[] mTransactionDate;
    private byte[] mCountryCode;

    @Override
    public byte[] getAmount() {
        return mTransactionAmount;
    }

    @Override
    public byte[] getCurrencyCode() {
        return mCurrencyCode;
    }

    @Override
    public byte getTransactionType() {
        return mTransactionType;
    }

    @Override
    public byte[] getUnpredictableNumber() {
        return mUnpredictableNumber;
    }

    @Override
    public CryptogramDataType getCryptogramType() {
        return mCryptogramType;
    }

    @Override
    public byte[] getTransactionDate() {
        return mTransactionDate;
    }

    @Override
    public byte[] getCountryCode() {
        return mCountryCode;
    }

    @Override
    public String toString() {
        // The attributes are written to the debug log; only a fixed label is returned.
        MChipLogger mChipLogger = MChipLoggerInstance.getInstance();
        // Byte arrays are logged in hex form, and the date is wrapped in MChipDate before logging.
        // The country code is the only field checked for null here; when it was never set, it is
        // logged as null.
        mChipLogger.d("MChipDsrpInputData=");
        mChipLogger.d("[mTransactionAmount=%s", MChipByteArray.of(mTransactionAmount).toHexString());
        mChipLogger.d("mCurrencyCode=%s", MChipByteArray.of(mCurrencyCode).toHexString());
        mChipLogger.d("mTransactionType=%s", mTransactionType);
        mChipLogger.d("mUnpredictableNumber=%s", MChipByteArray.of(mUnpredictableNumber).toHexString());
        mChipLogger.d("mCryptogramType=%s", mCryptogramType);
        mChipLogger.d("mTransactionDate=%s", new MChipDate(mTransactionDate).toHexString());
        mChipLogger.d("mCountryCode=%s", (mCountryCode != null ? MChipByteArray.of(mCountryCode).toHexString() : null));
        mChipLogger.d("]");

        return "DsrpInputData";
    }

    public void setCountryCode(byte[] countryCode) {
        mCountryCode = countryCode;
    }

    public void setTransactionAmount(byte[] transactionAmount) {
        mTransactionAmount = transactionAmount;
    }

    public void setTransactionDate(byte[] transactionDate) {
        mTransactionDate = transactionDate;
    }

    public void setUnpredictableNumber(byte[] unpredictableNumber) {
        mUnpredictableNumber = unpredictableNumber;
    }

    public void setCurrencyCode(byte[] currencyCode) {
        mCurrencyCode = currencyCode;
    }

    public void setTransactionType(byte transactionType) {
        mTransactionType = transactionType;
    }

    public void setCryptogramType(CryptogramDataType cryptogramType) {
        mCryptogramType = cryptogramType;
    }
}
