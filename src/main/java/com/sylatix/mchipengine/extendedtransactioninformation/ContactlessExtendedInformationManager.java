/*
 * Supplies the contactless answers to the two questions the shared extended-information base
 * leaves abstract: whether the transaction is domestic or international, and what action the point
 * of interaction expects from the user. Both answers come from terminal tags read through the
 * context's EMV input tag manager. A missing tag is logged and reported as UNKNOWN rather than
 * thrown. The class also holds an alternate-AID flag that a caller sets and that the base class
 * reads when it builds transaction information.
 */
package com.sylatix.mchipengine.extendedtransactioninformation;

import com.sylatix.mchipengine.emvtags.exceptions.ModelNotFoundException;
import com.sylatix.mchipengine.emvtags.models.input.CvmResultsModel;
import com.sylatix.mchipengine.emvtags.models.input.MobileSupportIndicatorModel;
import com.sylatix.mchipengine.emvtags.models.input.TerminalCapabilitiesModel;
import com.sylatix.mchipengine.emvtags.models.input.TerminalCountryCodeModel;
import com.sylatix.mchipengine.transactionmanagement.context.ContactlessTransactionContext;
import com.sylatix.mchipengine.utils.Bcd;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ConditionsOfUse;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExpectedUserActionOnPoi;

public class ContactlessExtendedInformationManager extends ExtendedInformationManager {
    private final MChipLogger mLogger;
    /**
     * Typed as the contactless context so the contactless section of the card profile and the
     * magstripe flag can be reached without casting.
     */
    private ContactlessTransactionContext mContactlessTransactionContext;
    /**
     * Starts false until setIsAlternateAidSelected is called, and buildTransactionInformation
     * reports it as YES or NO.
     */
    private boolean mIsAlternateAidSelected;

    public ContactlessExtendedInformationManager(ContactlessTransactionContext transactionContext) {
        super(transactionContext);
        mContactlessTransactionContext = transactionContext;
        mLogger = MChipLoggerInstance.getInstance();
    }

    @Override
    public ConditionsOfUse isInternationalTransaction() {
        try {
            TerminalCountryCodeModel terminalCountryCode = mContactlessTransactionContext.getEmvInputTagManager().getTerminalCountryCode();
            MChipByteArray cardCountryCode = mContactlessTransactionContext.getCardProfile().getContactlessData().getCardCountryCode();
            // The card stores its country code as BCD bytes, so it is converted to a number before
            // being compared with the terminal's value.
            long cardCountryCodeValue =  Bcd.bcdToDecimal(cardCountryCode.getBytes());

            mChipLogger.d("Terminal Currency Code: %s, Card Currency Code: %s", terminalCountryCode.getValue(), cardCountryCodeValue);

            // Any difference between the two numbers gives INTERNATIONAL and only equal values
            // give DOMESTIC; for example, terminal 840 against card 826 is INTERNATIONAL.
            return terminalCountryCode.getValue() != cardCountryCodeValue ? ConditionsOfUse.INTERNATIONAL : ConditionsOfUse.DOMESTIC;
        } catch (ModelNotFoundException e) {
            // Only the terminal tag lookup throws this; other failures, such as in the card
            // profile lookup, are not caught here and propagate.
            mLogger.e(e, "Terminal country code not provided in C-APDU");
            return ConditionsOfUse.UNKNOWN;
        }
    }

    public void setIsAlternateAidSelected(boolean isAlternateAidSelected) {
        mIsAlternateAidSelected = isAlternateAidSelected;
    }

    public boolean isAlternateAidSelected() {
        return mIsAlternateAidSelected;
    }

    /**
     * Magstripe uses the Mobile Support Indicator with Terminal Capabilities, and M/Chip uses CVM
     * Results. A missing tag that the path uses gives UNKNOWN.
     */
    @Override
    public ExpectedUserActionOnPoi getExpectedUserActionOnPoi() {
        try {
            // Only the tags of the chosen path are read, so a missing CVM Results tag does not
            // affect a magstripe transaction, and the reverse also holds.
            if (mContactlessTransactionContext.isMagstripe()) {
                MobileSupportIndicatorModel mobileSupportIndicator = mContactlessTransactionContext.getEmvInputTagManager().getMobileSupportIndicator();
                TerminalCapabilitiesModel terminalCapabilities = mContactlessTransactionContext.getEmvInputTagManager().getTerminalCapabilities();
                return ExpectedUserActionOnPoi.forMagstripe(mobileSupportIndicator, terminalCapabilities);
            }

            CvmResultsModel cvmResults = mContactlessTransactionContext.getEmvInputTagManager().getCvmResults();
            return ExpectedUserActionOnPoi.forMChip(cvmResults);
        } catch (ModelNotFoundException e) {
            mLogger.e(e, "Error retrieving ExpectedUserActionOnPoi. Model not found");
            return ExpectedUserActionOnPoi.UNKNOWN;
        }
    }
}
