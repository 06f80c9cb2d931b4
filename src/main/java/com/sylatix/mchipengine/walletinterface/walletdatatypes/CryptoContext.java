package com.sylatix.mchipengine.walletinterface.walletdatatypes;

/**
 * The key context the wallet selected in {@code McbpCrypto2D.setContext}.
 */
public interface CryptoContext {

    /**
     * The application transaction counter of the selected keys, 2 bytes big-endian.
     */
    byte[] getAtc();
}
