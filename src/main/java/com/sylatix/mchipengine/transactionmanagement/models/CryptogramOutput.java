package com.sylatix.mchipengine.transactionmanagement.models;

import com.sylatix.mchipengine.emvtags.models.output.ApplicationTransactionCounter;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * What a DSRP cryptogram computation produces: the ATC it used, the application cryptogram and
 * the DE55 or UCAF data. The references are kept as given, without copies.
 */
public class CryptogramOutput {
    private ApplicationTransactionCounter mAtc;
    private MChipByteArray mCryptogram;
    private MChipByteArray mTransactionCryptogramData;

    /**
     * @param atc                       the application transaction counter of the transaction
     * @param cryptogram                the application cryptogram (UMD or RANDOM key)
     * @param transactionCryptogramData the DE55 TLVs or the Base64 UCAF data
     */
    public CryptogramOutput(ApplicationTransactionCounter atc,
                            MChipByteArray cryptogram,
                            MChipByteArray transactionCryptogramData) {
        mAtc = atc;
        mCryptogram = cryptogram;
        mTransactionCryptogramData = transactionCryptogramData;
    }

    public ApplicationTransactionCounter getAtc() {
        return mAtc;
    }

    public MChipByteArray getCryptogram() {
        return mCryptogram;
    }

    public MChipByteArray getTransactionCryptogramData() {
        return mTransactionCryptogramData;
    }
}
