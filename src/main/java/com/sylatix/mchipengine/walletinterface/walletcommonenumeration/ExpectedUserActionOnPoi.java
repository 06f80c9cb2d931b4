package com.sylatix.mchipengine.walletinterface.walletcommonenumeration;

import com.sylatix.mchipengine.emvtags.models.input.CvmResultsModel;
import com.sylatix.mchipengine.emvtags.models.input.MobileSupportIndicatorModel;
import com.sylatix.mchipengine.emvtags.models.input.TerminalCapabilitiesModel;
import com.sylatix.mchipengine.tlv.CvmResults;
import com.sylatix.mchipengine.tlv.MobileSupportIndicator;
import com.sylatix.mchipengine.tlv.TerminalCapabilities;

/**
 * The cardholder verification the point of interaction (POI) expects from the user.
 */
public enum ExpectedUserActionOnPoi {
    NONE,
    ONLINE_PIN,
    SIGNATURE,
    ONLINE_PIN_OR_SIGNATURE,
    UNKNOWN;

    /**
     * A remote payment has no POI to verify the user, so nothing is expected there.
     */
    public static ExpectedUserActionOnPoi forDsrp() {
        return NONE;
    }

    /**
     * M/Chip: from the CVM performed in the terminal's CVM Results (9F34). CDCVM, no CVM and a
     * failed CVM need nothing at the POI; an unexpected code gives UNKNOWN.
     */
    public static ExpectedUserActionOnPoi forMChip(CvmResultsModel cvmResults) {
        switch (cvmResults.getCvmCode()) {
            case ONLINE_PIN:
                return ONLINE_PIN;
            case SIGNATURE:
                return SIGNATURE;
            case CDCVM:
            case NO_CVM_REQUIRED:
            case NO_CVM_PERFORMED:
            case FAIL_CVM:
                return NONE;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Magstripe: a terminal that supports mobile (Mobile Support Indicator, 9F7E) leaves the
     * verification to the device; otherwise the CVM capabilities of the Terminal Capabilities (9F33)
     * decide.
     */
    public static ExpectedUserActionOnPoi forMagstripe(MobileSupportIndicatorModel mobileSupportIndicator,
                                                       TerminalCapabilitiesModel terminalCapabilities) {
        if (mobileSupportIndicator.isSupportedByTheTerminal()) {
            return NONE;
        }
        if (terminalCapabilities.isOnlinePinAndSignature()) {
            return ONLINE_PIN_OR_SIGNATURE;
        }
        if (terminalCapabilities.isOnlinePinOnly()) {
            return ONLINE_PIN;
        }
        if (terminalCapabilities.isSignatureOnly()) {
            return SIGNATURE;
        }
        if (terminalCapabilities.isNoCvmOnlySupported()) {
            return NONE;
        }
        return UNKNOWN;
    }

    /**
     * Part 002's form of {@link #forMChip(CvmResultsModel)}, with the same mapping of CVM codes.
     */
    public static ExpectedUserActionOnPoi forMChip(CvmResults cvmResults) {
        switch (cvmResults.getCvmMethod()) {
            case CvmResults.CvmMethod.ONLINE_PIN:
                return ONLINE_PIN;
            case CvmResults.CvmMethod.SIGNATURE:
                return SIGNATURE;
            case CvmResults.CvmMethod.NONE:
            case CvmResults.CvmMethod.OFFLINE_PIN:
            case CvmResults.CvmMethod.NO_CVM:
            case CvmResults.CvmMethod.FAIL:
                return NONE;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Part 002's form of
     * {@link #forMagstripe(MobileSupportIndicatorModel, TerminalCapabilitiesModel)}, with the
     * Mobile Support Indicator read as {@link MobileSupportIndicator}.
     */
    public static ExpectedUserActionOnPoi forMagstripe(MobileSupportIndicator mobileSupportIndicator,
                                                       TerminalCapabilities terminalCapabilities) {
        if (mobileSupportIndicator.isSupportedByTheTerminal()) {
            return NONE;
        }
        if (terminalCapabilities.isOnlinePinAndSignature()) {
            return ONLINE_PIN_OR_SIGNATURE;
        }
        if (terminalCapabilities.isOnlinePinOnly()) {
            return ONLINE_PIN;
        }
        if (terminalCapabilities.isSignatureOnly()) {
            return SIGNATURE;
        }
        if (terminalCapabilities.isNoCvmOnlySupported()) {
            return NONE;
        }
        return UNKNOWN;
    }
}
