package com.sylatix.mchipengine.assessment;

import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Advice;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.AdviceAndReasons;

import java.util.List;

/** The results of the assessments performed. */
public class MchipAdviceAndReasons implements AdviceAndReasons {

    /** The advice. */
    private Advice mAdvice;
    /** The reasons (if any) for the output advice. */
    private List<Reason> mReasons;

    /**
     * Constructor for {@link MchipAdviceAndReasons}.
     *
     * @param advice The advice.
     * @param reasons The reasons associated to the advice.
     */
    public MchipAdviceAndReasons(final Advice advice,
                                 final List<Reason> reasons) {
        this.mAdvice = advice;
        this.mReasons = reasons;
    }

    /**
     * Returns the assessment result.
     *
     * @return The advice or null if not set.
     */
    @Override
    public Advice getAdvice() {
        return mAdvice;
    }

    /**
     * Returns the advice's reasons.
     *
     * @return The reasons.
     */
    @Override
    public List<Reason> getReasons() {
        return mReasons;
    }

    /**
     * Logs the assessment result and returns the class name.
     *
     * @return The class name.
     */
    @Override
    public String toString() {
        MChipLogger mChipLogger = MChipLoggerInstance.getInstance();
        mChipLogger.d("Assessment result: ");
        mChipLogger.d("[Advice=%s", mAdvice);
        mChipLogger.d("Reasons=%s]", mReasons);

        return "MchipAdviceAndReasons";
    }
}
