/*
 * Holds the authorized amount, currency code and alternate-AID flag recorded for an earlier tap.
 * The constructor is the only way these values are set, and the getters read them back. toString
 * writes each value to the debug logger instead of putting it in the returned text.
 */
package com.sylatix.mchipengine.transactionmanagement.models;

import com.sylatix.mchipengine.emvtags.models.input.AuthorizedAmountModel;
import com.sylatix.mchipengine.emvtags.models.input.TransactionCurrencyCodeModel;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

public class PreviousTapContext {
    private AuthorizedAmountModel mAuthorizedAmountModel;
    private TransactionCurrencyCodeModel mCurrencyCodeModel;
    private boolean isAlternateAid;

    public PreviousTapContext(AuthorizedAmountModel authorizedAmountModel,
                              TransactionCurrencyCodeModel currencyCodeModel,
                              boolean isAlternateAid) {
        mAuthorizedAmountModel = authorizedAmountModel;
        mCurrencyCodeModel = currencyCodeModel;
        this.isAlternateAid = isAlternateAid;
    }

    public AuthorizedAmountModel getAuthorizedAmountModel() {
        return mAuthorizedAmountModel;
    }

    public TransactionCurrencyCodeModel getCurrencyCodeModel() {
        return mCurrencyCodeModel;
    }

    public boolean isAlternateAid() {
        return isAlternateAid;
    }

    @Override
    public String toString() {
        MChipLogger mChipLogger = MChipLoggerInstance.getInstance();
        // Both models are dereferenced here, so a context built with a null amount or currency
        // model throws NullPointerException from toString.
        mChipLogger.d(mAuthorizedAmountModel.toString());
        mChipLogger.d(mCurrencyCodeModel.toString());
        mChipLogger.d(String.valueOf(isAlternateAid));
        // The returned text is always the same; the field values appear only in the debug log.
        return "PreviousTapContext";
    }
}
