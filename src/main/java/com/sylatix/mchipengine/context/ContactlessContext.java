package com.sylatix.mchipengine.context;

import com.sylatix.mchipengine.error.ChipEmptyException;
import com.sylatix.mchipengine.tlv.LifeCycleData;
import com.sylatix.mchipengine.tlv.TerminalCountryCode;
import com.sylatix.mchipengine.transaction.ContactlessTransaction;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ConditionsOfUse;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExpectedUserActionOnPoi;

/**
 * Payment context for a contactless transaction. The country comparison reads the contactless
 * profile, and the expected user action depends on whether the session is contactless-only.
 */
public final class ContactlessContext extends PaymentContext {

    /**
     * Read by PaymentContext.getTransactionInformation, which casts the session's transactionFlow
     * to this class.
     */
    public boolean alternateAidUsed;
    private ContactlessTransaction session;
    private final MChipLogger logger2 = MChipLoggerInstance.getInstance();

    public ContactlessContext(ContactlessTransaction session) {
        super(session);
        this.session = session;
    }

    @Override
    public final ConditionsOfUse getConditionsOfUse() {
        try {
            final TerminalCountryCode terminalCountryCode = session.cardSession.getTerminalCountryCode();
            final long cardCountryCode = ByteUtils.bcdToLong(
                    session.responseHandler.getContactlessData().getCardCountryCode().getBytes());

            final Object[] objects = {terminalCountryCode.getValue(), cardCountryCode};

            // The two country codes are compared as numbers. A missing terminal or card value
            // raises ChipEmptyException, which gives UNKNOWN rather than either outcome.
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
            final LifeCycleData lifeCycleData = session.cardSession.getLifeCycleData();

            // Contactless-only sessions decide from life cycle and magstripe data. All other
            // sessions decide from the CVM results alone.
            if (session.contactlessOnly) {
                return ExpectedUserActionOnPoi.forMagstripe(lifeCycleData, session.cardSession.getTerminalCapabilities());
            }
            return ExpectedUserActionOnPoi.forMChip(session.cardSession.getCvmResults());
        } catch (ChipEmptyException e) {
            return ExpectedUserActionOnPoi.UNKNOWN;
        }
    }
}
