package com.sylatix.mchipengine.walletinterface.walletdatatypes;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExtendedBool;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TerminalTechnology;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TerminalType;

/**
 * What the library learned about the terminal of a transaction.
 */
public interface TerminalInformation {

    TerminalType getTerminalType();

    ExtendedBool isTwoTapSupported();

    TerminalTechnology getTerminalTechnology();

    ExtendedBool isCdCvmSupported();

    byte[] getPdolValues();

    byte[] getCdolValues();

    /**
     * The value of a tag (hex string) in the CDOL values, or an empty array if it is not there.
     */
    byte[] getDiscretionaryDataByTag(String tag);

    byte[] getMerchantAndLocation();
}
