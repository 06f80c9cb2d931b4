/*
 * Holds the terminal view built by PaymentContext.getTerminalInformation and hands it out through
 * the TerminalInformation interface. The four-argument constructor serves the DSRP case and leaves
 * the merchant data and the PDOL and CDOL buffers null. The eight-argument constructor chains to
 * it and then adds them. The byte getters unwrap MChipByteArray: absent DOL buffers give null, but
 * absent merchant data gives an empty array.
 */
package com.sylatix.mchipengine.context;

import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExtendedBool;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TerminalTechnology;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TerminalType;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.TerminalInformation;

import java.util.Arrays;
import java.util.List;

public final class TerminalInfo implements TerminalInformation {

    private TerminalType terminalType;
    private ExtendedBool twoTapSupported;
    private TerminalTechnology terminalTechnology;
    private ExtendedBool cdCvmSupported;
    private MChipByteArray merchantAndLocation;
    private MChipByteArray pdolValues;
    private MChipByteArray cdolValues;
    private List<DolEntry> dolEntries;

    public TerminalInfo(TerminalType terminalType
            , ExtendedBool twoTapSupported
            , TerminalTechnology terminalTechnology
            , ExtendedBool cdCvmSupported) {

        this.terminalType = terminalType;
        this.twoTapSupported = twoTapSupported;
        this.terminalTechnology = terminalTechnology;
        this.cdCvmSupported = cdCvmSupported;
    }

    public TerminalInfo(TerminalType terminalType
            , ExtendedBool twoTapSupported
            , TerminalTechnology terminalTechnology
            , ExtendedBool cdCvmSupported
            , MChipByteArray merchantAndLocation
            , MChipByteArray pdolValues
            , MChipByteArray cdolValues
            , List<DolEntry> dolEntries) {

        this(terminalType, twoTapSupported, terminalTechnology, cdCvmSupported);
        this.pdolValues = pdolValues;
        this.cdolValues = cdolValues;
        this.dolEntries = dolEntries;
        this.merchantAndLocation = merchantAndLocation;
    }

    @Override
    public final TerminalType getTerminalType() {
        return terminalType;
    }

    @Override
    public final ExtendedBool isTwoTapSupported() {
        return twoTapSupported;
    }

    @Override
    public final TerminalTechnology getTerminalTechnology() {
        return terminalTechnology;
    }

    @Override
    public final ExtendedBool isCdCvmSupported() {
        return cdCvmSupported;
    }

    /**
     * Returns null rather than an empty array when no PDOL buffer was supplied, which is always
     * the case after the four-argument constructor.
     */
    @Override
    public final byte[] getPdolValues() {
        if (pdolValues != null) {
            return pdolValues.getBytes();
        }

        return null;
    }

    @Override
    public final byte[] getCdolValues() {
        if (cdolValues != null) {
            return cdolValues.getBytes();
        }

        return null;
    }

    @Override
    public final byte[] getDiscretionaryDataByTag(String requestedTag) {
        int offset = 0;
        byte[] data = cdolValues.getBytes();
        for (DolEntry dolEntry : dolEntries) {
            if (Arrays.equals(dolEntry.getTag(), MChipByteArray.of(requestedTag).getBytes())) {
                // If an entry's length runs past the end of data, Arrays.copyOfRange pads the copy
                // with zero bytes, provided the offset itself lies within the array.
                return Arrays.copyOfRange(data, offset, offset + dolEntry.getLength());
            }
            offset += dolEntry.getLength();
        }
        return new byte[]{};
    }

    @Override
    public final byte[] getMerchantAndLocation() {
        if (merchantAndLocation != null) {
            return merchantAndLocation.getBytes();
        }
        return new byte[]{};
    }

    @Override
    public final String toString() {
        MChipLoggerInstance.getInstance();

        Object[] values = {terminalType != null ? terminalType.toString() : ""};
        values = new Object[]{twoTapSupported != null ? twoTapSupported : ""};
        values = new Object[]{terminalTechnology != null ? terminalTechnology : ""};
        values = new Object[]{cdCvmSupported != null ? cdCvmSupported : ""};
        return "TerminalInformation";
    }
}
