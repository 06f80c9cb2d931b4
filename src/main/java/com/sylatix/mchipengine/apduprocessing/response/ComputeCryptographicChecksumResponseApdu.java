/*
 * Assembles the reply to a compute cryptographic checksum command. configure stores the two CVC3
 * values, the ATC and the CVR, and process later turns them into TLV elements inside a template-77
 * element, which it passes to the ApduResponse base through setDataFrom. configure (or direct
 * assignment of the public fields) must happen before process, which reads only these fields and
 * never the TransactionContext. Any chip state, value or data exception raised while building
 * becomes an EngineErrorException with UNEXPECTED_ERROR.
 */
package com.sylatix.mchipengine.apduprocessing.response;

import com.sylatix.mchipengine.apduprocessing.ApduResponse;
import com.sylatix.mchipengine.cardstate.BitmaskModel;
import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.data.TransactionContext;
import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.error.ChipStateException;
import com.sylatix.mchipengine.error.ChipValueException;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the response as a template-77 TLV holding track 2 CVC3, track 1 CVC3, ATC and CVR, in
 * that order. Only the ATC is always included.
 */
public final class ComputeCryptographicChecksumResponseApdu extends ApduResponse {
    /**
     * The outer template uses a one-byte tag, while the three child tags below are two bytes each.
     */
    private static final MChipByteArray TEMPLATE_77 = MChipByteArray.of((byte) 0x77);
    private static final MChipByteArray CVC3_TRACK2 = MChipByteArray.of(new byte[]{(byte) 0x9F, (byte) 0x61});
    private static final MChipByteArray CVC3_TRACK1 = MChipByteArray.of(new byte[]{(byte) 0x9F, (byte) 0x60});
    private static final MChipByteArray ATC_TAG = MChipByteArray.of(new byte[]{(byte) 0x9F, (byte) 0x36});
    /**
     * A null value here leaves the track 2 CVC3 out of the response, and the track 1 field works
     * the same way.
     */
    private MChipByteArray cvc3Track2;
    private MChipByteArray cvc3Track1;
    /**
     * atc and cvr are public, so a caller can set them without going through configure.
     */
    public MChipByteArray atc;
    public BitmaskModel cvr;

    /**
     * Stores the references as given, replacing whatever an earlier call set.
     */
    public void configure(final MChipByteArray cvc3Track2, final MChipByteArray cvc3Track1,
            final MChipByteArray atc, final BitmaskModel cvr) {
        this.cvc3Track2 = cvc3Track2;
        this.cvc3Track1 = cvc3Track1;
        this.atc = atc;
        this.cvr = cvr;
    }

    @Override
    public void process(final TransactionContext context) throws EngineException {

        final List<DataElement> elements = new ArrayList<>();

        try {
            if (cvc3Track2 != null) {
                elements.add(new DataElement(CVC3_TRACK2, cvc3Track2));
           }

           if (cvc3Track1 != null) {
                elements.add(new DataElement(CVC3_TRACK1, cvc3Track1));
           }
            // Unlike the other three fields, the ATC is added with no null check, so its element
            // is built even when configure received null.
            elements.add(new DataElement(ATC_TAG, atc));
            if (cvr != null) {
                // The CVR builds its own TLV, so its tag comes from BitmaskModel rather than from
                // a constant in this class.
                elements.add(cvr.toTlv());
            }
            // List order is the byte order inside template 77: with both CVC3s and a CVR set, the
            // children run 9F61, 9F60, 9F36, then the CVR tag.
            super.setDataFrom(new DataElement(TEMPLATE_77, elements));
        } catch (ChipStateException | ChipValueException | ChipDataException e) {
            MChipLoggerInstance.getInstance();
            // The cause is not attached, so callers see only the error code.
            throw new EngineErrorException(ErrorCode.UNEXPECTED_ERROR);
        }
    }

    @Override
    public String toString() {
        MChipLoggerInstance.getInstance();
        // Builds the field summary; the values are not used further.
        final Object[] summary = {getClass().getSimpleName(),
                cvc3Track2!=null?cvc3Track2.toHexString():"",
                cvc3Track1!=null?cvc3Track1.toHexString():"",
                atc!=null?atc.toHexString():"",
                cvr!=null?cvr.value.toBinaryString():""};
        // Only the fixed class name is returned, so field values never appear in the string.
        return "ComputeCryptographicChecksumResponseApdu";
    }
}
