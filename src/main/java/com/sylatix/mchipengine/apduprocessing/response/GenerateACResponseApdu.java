/*
 * Assembles the reply to a Generate AC command as a template-77 TLV built from public fields that
 * a caller fills in before process runs. process writes the cryptogram information data, the ATC
 * and the issuer application data. It then adds either the signed dynamic data or the ARQC,
 * depending on the signed flag, and adds the CVR only when it is set. Chip state, value or data
 * exceptions while building are rethrown as EngineErrorException with UNEXPECTED_ERROR, and the
 * TransactionContext is not read.
 */
package com.sylatix.mchipengine.apduprocessing.response;

import com.sylatix.mchipengine.apduprocessing.ApduResponse;
import com.sylatix.mchipengine.cryptogram.model.IssuerApplicationData;
import com.sylatix.mchipengine.cardstate.ApplicationTransactionCounter;
import com.sylatix.mchipengine.cardstate.BitmaskModel;
import com.sylatix.mchipengine.cardstate.CryptogramInformationData;
import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.data.TransactionContext;
import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.error.ChipStateException;
import com.sylatix.mchipengine.error.ChipValueException;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.ArrayList;
import java.util.List;

public final class GenerateACResponseApdu extends ApduResponse {
    private static final MChipByteArray TEMPLATE_77 = MChipByteArray.of((byte) 0x77);
    private static final MChipByteArray SIGNED_DYNAMIC_DATA_TAG = MChipByteArray.of(new byte[]{(byte) 0x9F, (byte) 0x4B});
    private static final MChipByteArray ARQC_TAG = MChipByteArray.of(new byte[]{(byte) 0x9F, (byte) 0x26});

    /**
     * This defaults to false, so a response whose flag is never set carries the ARQC under tag
     * 9F26 instead of signed dynamic data.
     */
    public boolean signed = false;
    public CryptogramInformationData cryptogramInfo;
    public ApplicationTransactionCounter atc;
    public MChipByteArray signedDynamicData;
    public MChipByteArray arqc;
    public IssuerApplicationData issuerAppData;
    public BitmaskModel cvr;

    @Override
    public void process(final TransactionContext context) throws EngineErrorException {

        try {
            final List<DataElement> data = new ArrayList<>();
            // cryptogramInfo, atc and issuerAppData are dereferenced with no null check, so each
            // must be set before process. A NullPointerException is not among the caught
            // exceptions and would escape unchanged.
            data.add(cryptogramInfo.toTlv());
            data.add(atc.toTlv());
            // Exactly one cryptogram form goes in, and the field that is not chosen is ignored
            // even if it holds a value.
            if (signed) {
                data.add(new DataElement(SIGNED_DYNAMIC_DATA_TAG, signedDynamicData));
            } else {
                data.add(new DataElement(ARQC_TAG, arqc));
            }
            // The issuer application data follows the cryptogram, and the CVR, when present, comes
            // last; this list order becomes the child order in template 77.
            data.add(issuerAppData.toTlv());
            if (cvr != null) {
                data.add(cvr.toTlv());
            }
            super.setDataFrom(new DataElement(TEMPLATE_77, data));
        } catch (ChipStateException | ChipValueException | ChipDataException e) {
            MChipLoggerInstance.getInstance();
            // The original exception is dropped, so only the error code reaches the caller.
            throw new EngineErrorException(ErrorCode.UNEXPECTED_ERROR);
        }
    }

    @Override
    public String toString() {
 
        MChipLoggerInstance.getInstance();
        // Builds the field summary; the values are not used further.
        final Object[] summary = {getClass().getSimpleName(),
            cryptogramInfo!=null?cryptogramInfo.toBytes().toBinaryString():"",
            atc!=null?atc.value.toHexString():"",
            signedDynamicData!=null?signedDynamicData.toHexString():"",
            arqc!=null?arqc.toHexString():"",
            issuerAppData!=null?issuerAppData.value.toHexString():"",
            cvr!=null?cvr.value.toBinaryString():""};
        // Only the fixed class name is returned, whatever the fields hold.
        return "GenerateACResponseApdu";
 
    }
}
