package com.sylatix.mchipengine.assessment;

/**
 * The CDCVM outcomes as int codes: {@code PaymentContext.assessCdCvm} returns them and
 * {@code CardVerificationResultsModel.applyAssessment} switches on them. Each code is the ordinal
 * of the {@link CdCvmResult} it stands for.
 */
public final class AssessmentConstants {

    private AssessmentConstants() {
    }

    /** {@link CdCvmResult#CDCVM_NOT_SUPPORTED} */
    public static final int NOT_SUPPORTED = 0;

    /** {@link CdCvmResult#CDCVM_NOT_PERFORMED} */
    public static final int NOT_VERIFIED = 1;

    /** {@link CdCvmResult#CDCVM_SUCCESSFUL} */
    public static final int VERIFIED = 2;

    /** {@link CdCvmResult#CDCVM_FAILED} */
    public static final int INSUFFICIENT = 3;

    /** {@link CdCvmResult#CDCVM_BLOCKED} */
    public static final int BLOCKED = 4;

    /** {@link CdCvmResult#CDCVM_FORCED_TO_SUCCESSFUL} */
    public static final int OVERRIDDEN = 5;
}
