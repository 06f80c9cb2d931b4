package com.sylatix.mchipengine.apduprocessing;

import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.data.TransactionContext;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.error.ChipLengthException;
import com.sylatix.mchipengine.error.ChipStateException;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * ApduResponse is the response APDU of a processed command.
 */
public class ApduResponse {
    public MChipByteArray data;

    /**
     * data stays null until setData or setDataFrom is called.
     */
    public ApduResponse() {
    } // defers data setup

    public ApduResponse(final char status) {
        // The status char becomes the whole response, with no data field.
        data = MChipByteArray.of(status);
    }

    /**
     * Builds the response from the transaction context. Does nothing by default.
     * @param context context of the response
     * @throws EngineException internal errors
     */
    public void process(final TransactionContext context) throws EngineException {
    }

    public final void setDataFrom(final DataElement element)
            throws ChipStateException, ChipLengthException {
        // The whole TLV (tag, length and value) becomes the body.
        setData(element.encode());
    }

    /**
     * Null is refused with ChipLengthException, and the array passed in becomes the response body.
     */
    public final void setData(final MChipByteArray data) throws ChipLengthException {
        if (data != null) {
            this.data = data;
            // status word 90 00
            this.data.appendChar('\u9000');
        } else
            throw new ChipLengthException("Null input: data");
    }
}
