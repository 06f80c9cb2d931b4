/*
 * Implements WalletAdviceManager by returning the advice already carried in the recommendation,
 * without looking at the transaction or terminal information.
 */
package com.sylatix.mchipengine.utils;

import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletAdviceManager;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Advice;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.AdviceAndReasons;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.TerminalInformation;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.TransactionInformation;

/**
 * Advice manager that keeps the recommended advice as the final assessment.
 */
public class EmptyWalletAdviceManager implements WalletAdviceManager {
    @Override
    public Advice getFinalAssessment(AdviceAndReasons recommendedAdvice,
                                     TransactionInformation transactionInformation,
                                     TerminalInformation terminalInformation) {
        // Only recommendedAdvice is read, so the other two arguments may be null.
        // recommendedAdvice itself must not be null, or this throws NullPointerException. The
        // reasons held in AdviceAndReasons are dropped and only the advice is returned.
        return recommendedAdvice.getAdvice();
    }
}
