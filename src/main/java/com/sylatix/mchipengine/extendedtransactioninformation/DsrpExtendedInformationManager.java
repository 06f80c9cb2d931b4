/*
 * Supplies the DSRP answers to the two questions the extended-information base leaves abstract.
 * The domestic-or-international check is gated on the country code in the DSRP input data. It then
 * compares the terminal country code tag with the DSRP card country code. The expected user action
 * is fixed and does not depend on any transaction data.
 */
package com.sylatix.mchipengine.extendedtransactioninformation;

import com.sylatix.mchipengine.emvtags.exceptions.ModelNotFoundException;
import com.sylatix.mchipengine.emvtags.models.input.TerminalCountryCodeModel;
import com.sylatix.mchipengine.transactionmanagement.context.DsrpTransactionContext;
import com.sylatix.mchipengine.utils.Bcd;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ConditionsOfUse;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExpectedUserActionOnPoi;

public class DsrpExtendedInformationManager extends ExtendedInformationManager {
    private DsrpTransactionContext mDsrpTransactionContext;

    public DsrpExtendedInformationManager(DsrpTransactionContext transactionContext) {
        super(transactionContext);

        mDsrpTransactionContext = transactionContext;
    }

    @Override
    public ConditionsOfUse isInternationalTransaction() {
        try {
            // A null or empty country code in the DSRP input data gives UNKNOWN before any tag is
            // read, but the comparison itself uses the terminal country code tag and not these
            // bytes.
            if (mDsrpTransactionContext.getDsrpInputData().getCountryCode() == null || mDsrpTransactionContext.getDsrpInputData().getCountryCode().length == 0) {
                return ConditionsOfUse.UNKNOWN;
            }

            TerminalCountryCodeModel transactionCountryCode = mDsrpTransactionContext.getEmvInputTagManager().getTerminalCountryCode();

            MChipByteArray cardCountryCode = mDsrpTransactionContext.getCardProfile().getDsrpData().getCardCountryCode();
            // Read from the DSRP section of the card profile, not the contactless one, then turned
            // into a number from BCD as in the contactless path.
            long cardCountryCodeValue =  Bcd.bcdToDecimal(cardCountryCode.getBytes());

            mChipLogger.d("Terminal Currency Code: %s, Card Currency Code: %s", transactionCountryCode.getValue(), cardCountryCodeValue);

            // Any difference gives INTERNATIONAL and equal values give DOMESTIC.
            return transactionCountryCode.getValue() != cardCountryCodeValue ? ConditionsOfUse.INTERNATIONAL : ConditionsOfUse.DOMESTIC;
        } catch (ModelNotFoundException e) {
            // A missing terminal country tag gives UNKNOWN without logging, unlike the contactless
            // path.
            return ConditionsOfUse.UNKNOWN;
        }
    }

    @Override
    public ExpectedUserActionOnPoi getExpectedUserActionOnPoi() {
        return ExpectedUserActionOnPoi.forDsrp();
    }
}
