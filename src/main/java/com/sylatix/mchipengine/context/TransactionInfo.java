/*
 * Carries the transaction details a wallet reads through TransactionInformation: currency and
 * amount bytes, range, resolved type, expected user action, purpose, conditions of use and two
 * tri-state flags. PaymentContext.getTransactionInformation fills every slot in one constructor
 * call, taking the byte values from getOrBuild and the conditions of use from the subclass. The
 * getters return the stored values, except that the two ExtendedBool flags are narrowed to
 * boolean, where only YES reads as true.
 */
package com.sylatix.mchipengine.context;

import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ConditionsOfUse;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExpectedUserActionOnPoi;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExtendedBool;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Purpose;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.RichTransactionType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionRange;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.TransactionInformation;

/**
 * Transaction details built by PaymentContext.getTransactionInformation. Every field is assigned
 * only in the constructor.
 */
public final class TransactionInfo implements TransactionInformation {

    /**
     * Raw bytes of the TransactionCurrencyCode, AmountAuthorized and AmountOther objects, which
     * PaymentContext reads through getOrBuild rather than by catching ChipEmptyException.
     */
    private MChipByteArray currencyCode;
    private MChipByteArray authorizedAmount;
    private MChipByteArray otherAmount;
    /**
     * Taken straight from session.getTransactionRange, with no fallback value, unlike the fields
     * guarded by ChipEmptyException.
     */
    private TransactionRange transactionRange;
    /**
     * Stays UNKNOWN when the transaction type resolver raises ChipEmptyException.
     */
    private RichTransactionType richTransactionType;
    /**
     * Comes from the session's own payment context, so contactless and DSRP sessions fill it by
     * different rules, and DSRP always gives the forDsrp value.
     */
    private ExpectedUserActionOnPoi expectedUserActionOnPoi;
    /**
     * AUTHORIZE for DSRP sessions, while contactless sessions copy the session's purpose.
     */
    private Purpose purpose;
    private ConditionsOfUse conditionsOfUse;
    /**
     * For magstripe sessions this follows the mobile support indicator's CDCVM-required flag, and
     * otherwise the CVM results' signature-required flag. It is UNKNOWN when either of those reads
     * raises ChipEmptyException.
     */
    private ExtendedBool terminalRequestedCdCvm;
    private ExtendedBool alternateAidUsed;

    /**
     * Stores each argument as given, with no null checks. The authorized and other amount getters
     * call getBytes on the stored value, so they need non-null amounts to return a result.
     */
    public TransactionInfo(MChipByteArray currencyCode
            , MChipByteArray authorizedAmount
            , MChipByteArray otherAmount
            , TransactionRange transactionRange
            , RichTransactionType richTransactionType
            , ExpectedUserActionOnPoi expectedUserActionOnPoi
            , Purpose purpose
            , ConditionsOfUse conditionsOfUse
            , ExtendedBool terminalRequestedCdCvm
            , ExtendedBool alternateAidUsed) {

        this.currencyCode = currencyCode;
        this.authorizedAmount = authorizedAmount;
        this.otherAmount = otherAmount;
        this.transactionRange = transactionRange;
        this.richTransactionType = richTransactionType;
        this.expectedUserActionOnPoi = expectedUserActionOnPoi;
        this.purpose = purpose;
        this.conditionsOfUse = conditionsOfUse;
        this.terminalRequestedCdCvm = terminalRequestedCdCvm;
        this.alternateAidUsed = alternateAidUsed;
    }

    @Override
    public final byte[] getCurrencyCode() {
        // The currency code passes through MChipByteArray.of before getBytes, while the amount
        // getters call getBytes on the stored value directly.
        return MChipByteArray.of(currencyCode).getBytes();
    }

    @Override
    public final byte[] getAuthorizedAmount() {
        return authorizedAmount.getBytes();
    }

    @Override
    public final byte[] getOtherAmount() {
        return otherAmount.getBytes();
    }

    @Override
    public final TransactionRange getTransactionRange() {
        return transactionRange;
    }

    @Override
    public final RichTransactionType getRichTransactionType() {
        return richTransactionType;
    }

    @Override
    public final ExpectedUserActionOnPoi getExpectedUserActionOnPoi() {
        return expectedUserActionOnPoi;
    }

    @Override
    public final Purpose getPurpose() {
        return purpose;
    }

    @Override
    public final ConditionsOfUse getConditionsOfUse() {
        return conditionsOfUse;
    }

    @Override
    public final boolean hasTerminalRequestedCdCvm() {
        // Both NO and UNKNOWN report false, so callers cannot tell a refused request from missing
        // data.
        if (terminalRequestedCdCvm == ExtendedBool.YES) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isAlternateAidUsed() {
        // As with the CDCVM request, UNKNOWN reads as false. That is always the case for DSRP
        // transactions.
        if (alternateAidUsed == ExtendedBool.YES) {
            return true;
        }
        return false;
    }

    @Override
    public final String toString() {
        MChipLoggerInstance.getInstance();

        Object[] values = {currencyCode != null ? currencyCode.toHexString() : ""};
        values = new Object[]{authorizedAmount != null ? authorizedAmount.toHexString() : ""};
        values = new Object[]{otherAmount != null ? otherAmount.toHexString() : ""};
        values = new Object[]{transactionRange != null ? transactionRange : ""};
        values = new Object[]{richTransactionType != null ? richTransactionType : ""};
        values = new Object[]{
                expectedUserActionOnPoi != null ? expectedUserActionOnPoi : ""};
        values = new Object[]{purpose != null ? purpose : ""};
        values = new Object[]{conditionsOfUse != null ? conditionsOfUse : ""};
        values = new Object[]{terminalRequestedCdCvm != null ? terminalRequestedCdCvm : ""};
        values = new Object[]{alternateAidUsed != null ? alternateAidUsed : ""};
        // Returns only the fixed label. Null fields were mapped to empty strings, but no field
        // value reaches the returned text.
        return "TransactionInformation";
    }

}
