/*
 * Supplies the contactless answers to the two questions PaymentContext leaves abstract: whether
 * the transaction is domestic or international, and what the cardholder is expected to do at the
 * point of interaction. Both answers read data objects from the shared ContactlessTransaction
 * session. An empty data object raises ChipEmptyException, which either method turns into an
 * UNKNOWN result instead of letting it propagate.
 */
package com.sylatix.mchipengine.context;

import com.sylatix.mchipengine.error.ChipEmptyException;
import com.sylatix.mchipengine.tlv.MobileSupportIndicator;
import com.sylatix.mchipengine.tlv.TerminalCountryCode;
import com.sylatix.mchipengine.transaction.ContactlessTransaction;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ConditionsOfUse;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExpectedUserActionOnPoi;

public final class ContactlessContext extends PaymentContext {

    /**
     * Read by PaymentContext.getTransactionInformation, which casts the session's paymentContext
     * to this class.
     */
    public boolean alternateAidUsed;
    private ContactlessTransaction session;
    private final MChipLogger logger2 = MChipLoggerInstance.getInstance();

    /**
     * The superclass keeps its copy of the session private, so this class stores the same session
     * again in order to reach the contactless fields.
     */
    public ContactlessContext(ContactlessTransaction session) {
        super(session);
        this.session = session;
    }

    @Override
    public final ConditionsOfUse getConditionsOfUse() {
        try {
            final TerminalCountryCode terminalCountryCode = session.dataObjects.getTerminalCountryCode();
            // The card country code comes from the profile's contactless data as BCD bytes, so it
            // is decoded to a long before it is compared with the terminal's numeric value.
            final long cardCountryCode = ByteUtils.bcdToLong(
                    session.cardProfile.getContactlessData().getCardCountryCode().getBytes());

            final Object[] objects = {terminalCountryCode.getValue(), cardCountryCode};

            // Any difference between the two decoded codes counts as international, and equal
            // codes count as domestic.
            if (terminalCountryCode.getValue() != cardCountryCode) {
                return ConditionsOfUse.INTERNATIONAL;
            }

            return ConditionsOfUse.DOMESTIC;

        } catch (ChipEmptyException e) {
            return ConditionsOfUse.UNKNOWN;
        }
    }

    @Override
    public final ExpectedUserActionOnPoi getExpectedUserActionOnPoi() {
        try {
            final MobileSupportIndicator mobileSupportIndicator = session.dataObjects.getMobileSupportIndicator();

            // Magstripe sessions decide from the mobile support indicator and magstripe data. All other
            // sessions decide from the CVM results alone.
            if (session.magstripe) {
                return ExpectedUserActionOnPoi.forMagstripe(mobileSupportIndicator, session.dataObjects.getTerminalCapabilities());
            }
            return ExpectedUserActionOnPoi.forMChip(session.dataObjects.getCvmResults());
        } catch (ChipEmptyException e) {
            return ExpectedUserActionOnPoi.UNKNOWN;
        }
    }
}
