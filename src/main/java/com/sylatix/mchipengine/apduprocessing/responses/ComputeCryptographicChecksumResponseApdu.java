/*
 * Holds the values for a Compute Cryptographic Checksum reply and encodes them as a TLV template
 * 77 that holds the track 2 CVC3, the track 1 CVC3, the ATC and the POSCII object, followed by
 * status word 9000. A caller fills the fields through one of the two set overloads and then calls
 * build. build hands the template to the ResponseApdu base through setValue and does not use the
 * EmvOutputTagManager it receives. toString writes the fields to the debug log.
 */
package com.sylatix.mchipengine.apduprocessing.responses;

import com.sylatix.mchipengine.apduprocessing.ResponseApdu;
import com.sylatix.mchipengine.emvtags.EmvOutputTagManager;
import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.emvtags.models.output.PosCardholderInteractionInformation;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

import java.util.ArrayList;
import java.util.List;

public class ComputeCryptographicChecksumResponseApdu extends ResponseApdu {


    private static final MChipByteArray COMPUTE_CC_RESPONSE_TAG                       = MChipByteArray.of((byte) 0x77);
    private static final MChipByteArray CVC3_TRACK2_TAG                               = MChipByteArray.of(new byte[]{(byte) 0x9F, (byte) 0x61});
    private static final MChipByteArray CVC3_TRACK1_TAG                               = MChipByteArray.of(new byte[]{(byte) 0x9F, (byte) 0x60});
    private static final MChipByteArray APPLICATION_TRANSACTION_COUNTER_ATC_TAG       = MChipByteArray.of(new byte[]{(byte) 0x9F, 0x36});

    private static final int                  MAX_LEN                                                = 255;
                  // Maximum length of expected response

    private MChipByteArray mCvc3Track2;
    private MChipByteArray mCvc3Track1;
    private MChipByteArray mAtc;
    private PosCardholderInteractionInformation mPoscii;

    /**
     * Fills all four fields at once; either CVC3 value may be null, and build then leaves that tag
     * out.
     */
    public void set(MChipByteArray cvc3Track2,
                    MChipByteArray cvc3Track1,
                    MChipByteArray cryptoAtc,
                    PosCardholderInteractionInformation poscii) {
        mCvc3Track2 = cvc3Track2;
        mCvc3Track1= cvc3Track1;
        mAtc = cryptoAtc;
        mPoscii = poscii;
    }

    /**
     * Sets only the ATC and POSCII. The CVC3 fields keep whatever an earlier call stored, or stay
     * null on a new object, and build encodes only the ones that are non-null.
     */
    public void set(MChipByteArray atc,
                    PosCardholderInteractionInformation poscii) {
        mAtc = atc;
        mPoscii = poscii;
    }

    @Override
    public void build(EmvOutputTagManager emvOutputTagManager) throws MChipEngineException {

        // Instantiate internal variables
        List<TlvObject> tlvs = new ArrayList<>();

        // Build the TLV object from parameters
        try {

            // Add object parameters
            if (mCvc3Track2 != null) tlvs.add(new TlvObject(CVC3_TRACK2_TAG, mCvc3Track2));
            if (mCvc3Track1 != null) tlvs.add(new TlvObject(CVC3_TRACK1_TAG, mCvc3Track1));
            // The ATC is added without a null check, so it is expected to be set before build.
            // Children keep this order: track 2 CVC3, track 1 CVC3, ATC, POSCII.
            tlvs.add(new TlvObject(APPLICATION_TRANSACTION_COUNTER_ATC_TAG, mAtc));
            if (mPoscii != null) tlvs.add(mPoscii.toTlv());

            // Instantiate root TLV object
            final TlvObject rootTlv = new TlvObject(COMPUTE_CC_RESPONSE_TAG, tlvs);

            // Set the data with status word 9000
            super.setValue(rootTlv, MAX_LEN, '\u9000');
        }
        catch (InvalidLengthException | InvalidTagException | InvalidInputException e) {
            // Any of the three TLV exceptions is logged and replaced by a transaction error
            // carrying UNEXPECTED_ERROR, so a TLV failure reaches the caller as that one exception
            // type.
            MChipLoggerInstance.getInstance().e(e, "Cannot parse TLV Object while building CCC Response");
            throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.UNEXPECTED_ERROR);
        }
    }

    @Override
    public String toString() {

        final MChipLogger mChipLogger = MChipLoggerInstance.getInstance();

        // Each field goes to the debug log on its own line, and a null field is logged as an empty
        // string. The returned text is only the class name.
        mChipLogger.d("%s:", getClass().getSimpleName());
        mChipLogger.d("[mCvc3Track2=%s",mCvc3Track2 != null ? mCvc3Track2.toHexString() : "");
        mChipLogger.d("mCvc3Track1=%s", mCvc3Track1 != null ? mCvc3Track1.toHexString() : "");
        mChipLogger.d("mAtc=%s", mAtc != null ? mAtc.toHexString() : "");
        try {
            // If reading the POSCII value throws, the catches below skip that line and logging
            // goes on with the closing bracket.
            mChipLogger.d("mPoscii=%s", mPoscii != null ? mPoscii.getValue().toBinaryString() : "");
        } catch (InvalidInputException e) { }
        catch (InvalidLengthException e) { }
        catch (InvalidTagException e) { }

        mChipLogger.d("]");

        return "ComputeCryptographicChecksumResponseApdu";
    }
}
