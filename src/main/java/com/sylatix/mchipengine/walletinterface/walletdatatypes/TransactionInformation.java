/*
 * Read-only view of one transaction, reached through ContactlessLog.getTransactionInformation,
 * that pairs the raw terminal values with the library's reading of them: amount range, kind of
 * transaction, verification expected at the POI, what the terminal asked for, domestic or
 * international use, whether CDCVM was requested and whether the alternate AID served the tap.
 */
package com.sylatix.mchipengine.walletinterface.walletdatatypes;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ConditionsOfUse;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExpectedUserActionOnPoi;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Purpose;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.RichTransactionType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionRange;

/**
 * What the library learned about a transaction; amounts and currency are the raw BCD values.
 */
public interface TransactionInformation {

    byte[] getCurrencyCode();

    byte[] getAuthorizedAmount();

    byte[] getOtherAmount();

    TransactionRange getTransactionRange();

    RichTransactionType getRichTransactionType();

    ExpectedUserActionOnPoi getExpectedUserActionOnPoi();

    Purpose getPurpose();

    ConditionsOfUse getConditionsOfUse();

    boolean hasTerminalRequestedCdCvm();

    boolean isAlternateAidUsed();
}
