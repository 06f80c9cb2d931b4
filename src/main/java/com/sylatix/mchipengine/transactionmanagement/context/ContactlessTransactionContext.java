/*
 * Holds per-transaction state for a contactless tap: the DOL lists and received DOL values stored
 * as commands arrive, and the purpose the terminal asks for. AID-dependent data is read from the
 * card profile after asking the extended information manager whether the alternate AID was
 * selected, so the profile and manager must be set before getSelectedAidData or
 * getAllRequestedPdols is called. The previous-tap context is static, shared by every instance,
 * and stays fixed until cleared.
 */
package com.sylatix.mchipengine.transactionmanagement.context;

import com.sylatix.mchipengine.cardprofile.AidSpecificContactlessPaymentData;
import com.sylatix.mchipengine.cardprofile.ContactlessProfileData;
import com.sylatix.mchipengine.extendedtransactioninformation.ContactlessExtendedInformationManager;
import com.sylatix.mchipengine.transactionmanagement.models.PreviousTapContext;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Purpose;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;

import java.util.List;

public class ContactlessTransactionContext extends TransactionContext {

    private static PreviousTapContext sPreviousTapContext;
    private MChipByteArray mReceivedCdolValues;
    private MChipByteArray mReceivedPdolValues;
    /**
     * Starts as UNKNOWN and changes only through the two indicateTerminalWants methods, so it
     * shows whether the terminal has asked for a cryptogram yet.
     */
    private Purpose mPurpose = Purpose.UNKNOWN;
    private List<DolEntry> mUdolItems;
    private List<DolEntry> mCdolItems;

    @Override
    public CredentialsScope getCredentialsScope() {
        return CredentialsScope.CONTACTLESS;
    }

    /**
     * The payment data of the AID chosen at SELECT, picked as in getAllRequestedPdols.
     */
    public AidSpecificContactlessPaymentData getSelectedAidData() {
        ContactlessProfileData contactlessData = getCardProfile().getContactlessData();
        return ((ContactlessExtendedInformationManager) getExtendedInformationManager()).isAlternateAidSelected()
                ? contactlessData.getAlternateAidData()
                : contactlessData.getPrimaryAidData();
    }

    // Get all requested PDOL
    public List<DolEntry> getAllRequestedPdols() {
        // The cast requires the extended information manager to be a
        // ContactlessExtendedInformationManager; any other type throws ClassCastException here.
        if (((ContactlessExtendedInformationManager)getExtendedInformationManager()).isAlternateAidSelected()) {
            return getCardProfile().getContactlessData()
                    .getAlternateAidData().getPaymentFci().getPdolList();
        } else {
            return getCardProfile().getContactlessData()
                    .getPrimaryAidData().getPaymentFci().getPdolList();
        }
    }

    public void setRequestedCdolList(List<DolEntry> cdolItems) { mCdolItems = cdolItems; }

    // Get all requested Cdol
    public List<DolEntry> getAllRequestedCdols() {
        // Returns null until setRequestedCdolList has been called; the same holds for the UDOL
        // list.
        return mCdolItems;
    }

    public void setRequestedUdolList(List<DolEntry> udolItems) { mUdolItems = udolItems; }

    // Get all requested Udol
    public List<DolEntry> getAllRequestedUdols() {
        return mUdolItems;
    }

    public PreviousTapContext getPreviousTapContext() {
        return sPreviousTapContext;
    }

    public static void setPreviousTapContext(PreviousTapContext previousTapContext) {
        MChipLogger mChipLogger = MChipLoggerInstance.getInstance();
        // A second call while a context is stored only logs a warning and keeps the first value,
        // so clearPreviousTapContext must run before another tap's context can be stored.
        if (sPreviousTapContext == null) {
            sPreviousTapContext = previousTapContext;
            mChipLogger.d(">>> setting PreviousTapContext %s", previousTapContext);
        } else {
            mChipLogger.w(">>> sPreviousTapContext is already set");
        }
    }

    public static void clearPreviousTapContext() {
        sPreviousTapContext = null;
        MChipLogger mChipLogger = MChipLoggerInstance.getInstance();
        mChipLogger.d(">>> clearing PreviousTapContext");
    }

    public MChipByteArray getReceivedCdolValues() {
        return mReceivedCdolValues;
    }

    /**
     * Wraps raw bytes here, whereas setReceivedPdolValues stores the given MChipByteArray as
     * passed.
     */
    public void setReceivedCdolValues(byte[] receivedCdolValues) {
        this.mReceivedCdolValues = MChipByteArray.of(receivedCdolValues);
    }

    public MChipByteArray getReceivedPdolValues() {
        return mReceivedPdolValues;
    }

    public void setReceivedPdolValues(MChipByteArray receivedPdolValues) {
        this.mReceivedPdolValues = receivedPdolValues;
    }

    public Purpose getPurpose() {
        return mPurpose;
    }

    /**
     * The purpose holds whichever indicate method ran last, so a later AAC request replaces an
     * earlier ARQC request.
     */
    public void indicateTerminalWantsArqc() {
        mPurpose = Purpose.AUTHORIZE;
    }

    public void indicateTerminalWantsAac() {
        mPurpose = Purpose.AUTHENTICATE;
    }
}
