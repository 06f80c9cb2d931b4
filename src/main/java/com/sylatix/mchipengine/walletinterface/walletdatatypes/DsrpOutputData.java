package com.sylatix.mchipengine.walletinterface.walletdatatypes;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CryptogramDataType;

/**
 * The result of a remote (DSRP) payment that the library returns to the wallet.
 */
public interface DsrpOutputData {

    byte[] getPan();

    byte[] getPanSequenceNumber();

    byte[] getPar();

    byte[] getExpirationDate();

    byte[] getTrack2EquivalentData();

    byte[] getTransactionId();

    byte[] getCryptogram();

    byte[] getTransactionCryptogramData();

    CryptogramDataType getCryptogramDataType();
}
