/*
 * Forms the base for transaction assessments: each subclass gets six fixed reason assessors in its
 * rule list and can add more. collectReasons runs a list of assessors in order against a
 * transaction and merges their reasons without duplicates. A separate public extraRules list holds
 * additional assessors that assess does not run; callers can pass it to collectReasons.
 */
package com.sylatix.mchipengine.assessment;

import com.sylatix.mchipengine.assessment.rules.ReasonAssessor;
import com.sylatix.mchipengine.assessment.rules.checks.CdcvmAssessor;
import com.sylatix.mchipengine.assessment.rules.checks.ConditionsOfUseAssessor;
import com.sylatix.mchipengine.assessment.rules.checks.ConsentAssessor;
import com.sylatix.mchipengine.assessment.rules.checks.CredentialsAvailabilityAssessor;
import com.sylatix.mchipengine.assessment.rules.checks.TransitAssessor;
import com.sylatix.mchipengine.assessment.rules.checks.UmdCvmAssessor;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.transaction.BaseTransaction;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.ArrayList;
import java.util.List;

public abstract class AssessmentBase {
    public List<ReasonAssessor> extraRules = new ArrayList<>();
    private List<ReasonAssessor> rules = new ArrayList<>();

    /**
     * Registers the six base assessors; their order sets the order of the returned reasons.
     */
    AssessmentBase() {
        // set up rules, which will always be applied
        addRule(new CdcvmAssessor());
        addRule(new ConsentAssessor());
        addRule(new UmdCvmAssessor());
        addRule(new CredentialsAvailabilityAssessor());
        addRule(new ConditionsOfUseAssessor());
        addRule(new TransitAssessor());
    }
    
    final void addExtraRule(final ReasonAssessor aNewAssessor) {
        this.extraRules.add(aNewAssessor);
    }

    final void addRule(final ReasonAssessor aNewAssessor) {
        this.rules.add(aNewAssessor);
    }
    
    public final List<Reason> assess(BaseTransaction tx) throws EngineException {
        return collectReasons(this.rules, tx);
    }
    
    /**
     * Reasons keep the order in which they were first seen. For example, rules returning [X,Y] and
     * then [Y,Z] give [X,Y,Z]. An exception from any rule propagates, and the partial list is
     * discarded. With no rules the list is empty.
     */
    public static List<Reason> collectReasons(final List<ReasonAssessor> rules, final BaseTransaction tx) throws EngineException {
        final List<Reason> resultReasons = new ArrayList<>();
        for (final ReasonAssessor rule : rules) {
            for (final Reason reason : rule.assess(tx)) {
                if (!resultReasons.contains(reason)) {
                    resultReasons.add(reason);
                }
            }
        }
        return resultReasons;
    }
}
