/*
 * Carries the input of a DSRP transaction: setMchipDsrpInputData logs the wallet input, validates
 * it, then copies each field into a new MChipDsrpInputData that getDsrpInputData returns.
 * Validation runs before the stored data is replaced, so rejected input leaves any earlier data in
 * place and reaches the caller as IllegalArgumentException.
 */
package com.sylatix.mchipengine.transactionmanagement.context;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.transactionmanagement.models.MChipDsrpInputData;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipDate;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DsrpInputData;

public class DsrpTransactionContext extends TransactionContext {

    /**
     * Null until setMchipDsrpInputData completes without throwing.
     */
    private MChipDsrpInputData mDsrpInputData;

    @Override
    public CredentialsScope getCredentialsScope() {
        return CredentialsScope.DSRP;
    }

    public MChipDsrpInputData getDsrpInputData() {
        return mDsrpInputData;
    }

    public void setMchipDsrpInputData(DsrpInputData dsrpInputData) {
        // Only the country code is null-checked before wrapping; the log runs before validation,
        // so it also records input that is then rejected.
        mChipLogger.d("[DsrpInputData: Amount=%s, CountryCode=%s, CryptogramType=%s, CurrencyCode=%s, "
                        + "TransactionDate=%s, TransactionType=%s, UnpredictableNumber=%s]",
                MChipByteArray.of(dsrpInputData.getAmount()),
                dsrpInputData.getCountryCode() != null ? MChipByteArray.of(dsrpInputData.getCountryCode()) : null,
                dsrpInputData.getCryptogramType(),
                MChipByteArray.of(dsrpInputData.getCurrencyCode()),
                new MChipDate(dsrpInputData.getTransactionDate()),
                MChipByteArray.of(dsrpInputData.getTransactionType()),
                MChipByteArray.of(dsrpInputData.getUnpredictableNumber()));

        validateDsrpInputData(dsrpInputData);

        mDsrpInputData = new MChipDsrpInputData();
        mDsrpInputData.setTransactionAmount(dsrpInputData.getAmount());
        mDsrpInputData.setCurrencyCode(dsrpInputData.getCurrencyCode());
        mDsrpInputData.setTransactionType(dsrpInputData.getTransactionType());
        mDsrpInputData.setUnpredictableNumber(dsrpInputData.getUnpredictableNumber());
        mDsrpInputData.setTransactionDate(dsrpInputData.getTransactionDate());
        mDsrpInputData.setCountryCode(dsrpInputData.getCountryCode());
        mDsrpInputData.setCryptogramType(dsrpInputData.getCryptogramType());

        mChipLogger.d("%s", mDsrpInputData);
    }

    // Each conversion throws InvalidInputException on malformed input
    private void validateDsrpInputData(DsrpInputData dsrpInputData) {
        try {
            // The parsed values are discarded, since only a thrown exception matters. Country
            // code, cryptogram type and transaction type are not checked here.
            ByteUtils.longFromByteArray(dsrpInputData.getCurrencyCode());
            ByteUtils.longFromByteArray(MChipByteArray.of(dsrpInputData.getUnpredictableNumber()).getBytes());
            ByteUtils.longFromByteArray(MChipByteArray.of(dsrpInputData.getAmount()).getBytes());
            new MChipDate(dsrpInputData.getTransactionDate());
        } catch (InvalidInputException e) {
            // Turns the checked exception into an unchecked one and keeps only its message.
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
