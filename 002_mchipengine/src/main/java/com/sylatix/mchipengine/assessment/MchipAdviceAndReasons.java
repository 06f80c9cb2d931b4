package com.sylatix.mchipengine.assessment;

import com.sylatix.mchipengine.utils.LoggerFactory;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Advice;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.AdviceAndReasons;

import java.util.List;

/***
 * Advice and reasons outputs generated during the assessment.
 *
 */
public class MchipAdviceAndReasons implements AdviceAndReasons {
    private Advice mAdvice;
    private List< Reason > mReasons;

    /**
     * The list reference is kept as given, and getReasons returns that same list, so changes made
     * on either side are seen by both.
     */
    public MchipAdviceAndReasons( final Advice aAdvice, final List< Reason > aReasons ) {
        this.mAdvice = aAdvice;
        this.mReasons = aReasons;
    }

    @Override
    public Advice getAdvice() {
        return this.mAdvice;
    }

    @Override
    public List< Reason > getReasons() {
        return this.mReasons;
    }

    @Override
    public String toString() {
        LoggerFactory.getInstance();
        // The text is fixed and does not include the advice or reasons.
        return  "MchipAdviceAndReasons";
    }
}
