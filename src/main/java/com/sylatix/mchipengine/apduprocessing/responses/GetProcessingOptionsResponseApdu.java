/*
 * Builds the Get Processing Options reply: the AIP and AFL stored by set are wrapped as tags 82
 * and 94 inside a template 77, and status word 9000 is attached through the base setValue. build
 * also registers both child TLVs with the EmvOutputTagManager, so they are recorded there as well
 * as in the reply.
 */
package com.sylatix.mchipengine.apduprocessing.responses;

import com.sylatix.mchipengine.apduprocessing.ResponseApdu;
import com.sylatix.mchipengine.emvtags.EmvOutputTagManager;
import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

public class GetProcessingOptionsResponseApdu extends ResponseApdu {

    private static final MChipByteArray RESPONSE_MESSAGE_TEMPLATE       = MChipByteArray.of((byte) 0x77);
    /**
     * This tag constant is public, so it is visible to other classes.
     */
    public static final MChipByteArray APPLICATION_INTERCHANGE_PROFILE_AIP   = MChipByteArray.of((byte) 0x82);
    private static final MChipByteArray APPLICATION_FILE_LOCATOR_AFL      = MChipByteArray.of((byte) 0x94);

    private static final int           MAX_LEN                          = 255;                                // Maximum length of expected response

    // Attributes
    private MChipByteArray mAip;
    private MChipByteArray mAfl;

    public void set(MChipByteArray aip,
                    MChipByteArray afl) {
        mAip = aip;
        mAfl = afl;
    }

    @Override
    public void build(EmvOutputTagManager emvOutputTagManager) throws MChipEngineException {

        // Build the TLV object from parameters
        try {
            TlvObject aipTlv = new TlvObject(APPLICATION_INTERCHANGE_PROFILE_AIP, mAip);
            // Each child is registered before the template is built. If the AFL constructor
            // throws, the AIP already registered stays in the manager.
            emvOutputTagManager.addModel(aipTlv);

            TlvObject aflTlv = new TlvObject(APPLICATION_FILE_LOCATOR_AFL, mAfl);
            emvOutputTagManager.addModel(aflTlv);

            // Children appear in a fixed order: AIP, then AFL.
            final TlvObject rmtTlv = new TlvObject(RESPONSE_MESSAGE_TEMPLATE, new TlvObject[]{aipTlv, aflTlv});

            // Set the data with status word 9000
            super.setValue(rmtTlv, MAX_LEN, '\u9000');
        }
        catch (InvalidLengthException | InvalidTagException | InvalidInputException e) {
            // The TLV error is logged and turned into a transaction error with UNEXPECTED_ERROR.
            MChipLoggerInstance.getInstance().e(e, "Cannot parse TLV Object while building GPO Response");
            throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.UNEXPECTED_ERROR);

        }
    }

    @Override
    public String toString() {

        final MChipLogger mChipLogger = MChipLoggerInstance.getInstance();

        mChipLogger.d("%s:", getClass().getSimpleName());
        mChipLogger.d("[mAip=%s", mAip != null ? mAip.toHexString() : "");
        // The closing bracket is appended in both branches, so the logged block is closed even
        // when the AFL is null.
        mChipLogger.d("mAfl=%s", mAfl != null ? mAfl.toHexString() + "]" : "]");

        return "GetProcessingOptionsResponseApdu";
    }

}
