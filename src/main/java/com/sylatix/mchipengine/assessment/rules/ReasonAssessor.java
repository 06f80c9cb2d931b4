package com.sylatix.mchipengine.assessment.rules;

import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.transaction.BaseTransaction;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.List;

/**
 * An abstract class used to assess a list of reasons in a specific manner by a specific rule.
 * Every derived class performs a check when applied to a transaction.
 */
public abstract class ReasonAssessor {

    /**
     * Logger used to handle log messages.
     */
    public MChipLogger logger = MChipLoggerInstance.getInstance();

    /**
     * Abstract function meant to be overridden by every rule in order to perform the assessment on the transaction.
     * Every failed check adds a reason to the returned list.
     *
     * @param baseTransaction the data of the transaction in process.
     * @return the list of reasons resulting from the assessment.
     * @throws EngineException The thrown exception.
     */
    public abstract List<Reason> assess(BaseTransaction baseTransaction) throws EngineException;
}
