/*
 * Wallet callback, wired by the factory into every transaction context, that takes the library's
 * recommended advice with its reasons and returns the advice to apply.
 */
package com.sylatix.mchipengine.walletinterface.walletcallbacks;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Advice;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.AdviceAndReasons;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.TerminalInformation;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.TransactionInformation;

/**
 * Lets the wallet take the final decision on the library's recommended advice.
 */
public interface WalletAdviceManager {

    /**
     * The transaction and terminal details come with the recommendation, so the wallet can decide
     * on them.
     */
    Advice getFinalAssessment(AdviceAndReasons recommendedAdvice,
                              TransactionInformation transactionInformation,
                              TerminalInformation terminalInformation);
}
