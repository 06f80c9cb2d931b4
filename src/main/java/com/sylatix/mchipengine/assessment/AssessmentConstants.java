package com.sylatix.mchipengine.assessment;

/**
 * The CDCVM outcomes as int codes: {@code PaymentContext.assessCdCvm} returns them and
 * {@code CardVerificationResultsModel.applyAssessment} switches on them. Each code is the ordinal
 * of the {@link CdCvmResult} it stands for; the names after the first six are other names for the
 * same outcomes.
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

    public static final int CARD_AAC = NOT_SUPPORTED;
    public static final int AAC = NOT_VERIFIED;
    public static final int TC = VERIFIED;
    public static final int CARD_ARQC = INSUFFICIENT;
    public static final int CARD_TC = BLOCKED;
    public static final int ARQC = OVERRIDDEN;

    /** Successful or forced to successful: DE55 then carries CVM results 010002. */
    public static final int CDCVM_VERIFIED = VERIFIED;
    public static final int CDCVM_VERIFIED_ALTERNATE = OVERRIDDEN;

    /** Successful or forced to successful: the reason codes then get bit 0x10 of byte 1. */
    public static final int RESULT_DECLINE = VERIFIED;
    public static final int RESULT_DECLINE_SECONDARY = OVERRIDDEN;

    /** Successful: the dynamic track data then shows the CDCVM as performed. */
    public static final int CD_CVM_INDEX = VERIFIED;
}
