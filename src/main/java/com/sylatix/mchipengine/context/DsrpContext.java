/*
 * Gives DSRP transactions their conditions of use and their expected user action. The country
 * check mirrors the contactless one, but it reads the card country code from the profile's DSRP
 * data. It also first requires the DSRP input record to carry a country code.
 */
package com.sylatix.mchipengine.context;

import com.sylatix.mchipengine.error.ChipEmptyException;
import com.sylatix.mchipengine.tlv.TerminalCountryCode;
import com.sylatix.mchipengine.transaction.DsrpTransaction;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ConditionsOfUse;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExpectedUserActionOnPoi;

public final class DsrpContext extends PaymentContext {

  private DsrpTransaction dsrpSession;

  public DsrpContext(DsrpTransaction dsrpSession) {
    super(dsrpSession);
    this.dsrpSession = dsrpSession;
  }

  @Override
  public final ConditionsOfUse getConditionsOfUse() {
    try {
      // An input record with a null or zero-length country code yields UNKNOWN before any data
      // object is read, so the terminal country code lookup is skipped.
      if (dsrpSession.dsrpInputRecord.getCountryCode() == null || dsrpSession.dsrpInputRecord
          .getCountryCode().length == 0) {
        return ConditionsOfUse.UNKNOWN;
      }

      final TerminalCountryCode terminalCountryCode = dsrpSession.dataObjects.getTerminalCountryCode();
      final long cardCountryCode = ByteUtils
          .bcdToLong(dsrpSession.cardProfile.getDsrpData().getCardCountryCode().getBytes());

      final Object[] objects = {terminalCountryCode.getValue(), cardCountryCode};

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

    // For DSRP the expected user action depends on no session data, so the same forDsrp value
    // comes back on every call.
    return ExpectedUserActionOnPoi.forDsrp();
  }
}
