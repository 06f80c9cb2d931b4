/*
 * Base for each assessment check: it holds a shared logger and declares the one method a suite
 * calls to get a check's reasons.
 */
package com.sylatix.mchipengine.assessment.checks;

import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.List;

/** A base class for an assessment check. */
public abstract class AssessmentCheck {

    /** The logger for internal use. */
    protected MChipLogger mLogger;

    protected AssessmentCheck() {
        mLogger = MChipLoggerInstance.getInstance();
    }

    /**
     * AssessmentSuiteBase iterates the returned list, so it must not be null; an empty list means
     * the check raised nothing.
     */
    public abstract List<Reason> performCheck(final TransactionContext transactionContext)
            throws MChipEngineException;
}
