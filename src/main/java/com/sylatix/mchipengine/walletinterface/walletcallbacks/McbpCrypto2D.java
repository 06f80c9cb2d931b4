package com.sylatix.mchipengine.walletinterface.walletcallbacks;

import com.sylatix.mchipengine.exceptionmanagement.MchipEngineNoValidCredentialsException;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeyType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeysContext;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.CryptoContext;

/**
 * The wallet's cryptography: key context selection, cryptograms, CVC3 and SHA-256.
 */
public interface McbpCrypto2D {

    /**
     * Selects the keys for the current transaction; the returned context gives the ATC.
     *
     * @throws MchipEngineNoValidCredentialsException if no valid credentials are available
     */
    CryptoContext setContext(KeysContext keysContext, CredentialsScope scope)
            throws MchipEngineNoValidCredentialsException;

    /**
     * Computes an application cryptogram (at least 8 bytes) over the input with the given key, or
     * returns null on failure.
     */
    byte[] computeApplicationCryptogram(byte[] cryptogramInput, KeyType keyType);

    /**
     * Computes a CVC3 block (at least 8 bytes) over the input with the given key, or returns null on
     * failure.
     */
    byte[] computeCvc3(byte[] input, KeyType keyType);

    /**
     * Returns the SHA-256 digest (32 bytes) of the data.
     */
    byte[] sha256(byte[] data);
}
