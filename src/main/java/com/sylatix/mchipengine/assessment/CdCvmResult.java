package com.sylatix.mchipengine.assessment;

/** The possible results of the CDCVM. */
public enum CdCvmResult {

    /** The CDCVM isn't supported. */
    CDCVM_NOT_SUPPORTED,

    /** The CDCVM wasn't performed. */
    CDCVM_NOT_PERFORMED,

    /** The CDCVM was performed successfully. */
    CDCVM_SUCCESSFUL,

    /** The CDCVM failed. */
    CDCVM_FAILED,

    /** The CDCVM was performed and blocked. */
    CDCVM_BLOCKED,

    /** The CDCVM result was forced to successful. */
    CDCVM_FORCED_TO_SUCCESSFUL
}
