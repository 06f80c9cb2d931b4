/*
 * Holds an issuer application data value as an EMV output tag model. getValue returns it as is,
 * toTlv packages it under tag 9F10, and the two getters read its first two bytes as the key
 * derivation index and cryptogram version number.
 */
package com.sylatix.mchipengine.cryptogram.models;

import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.emvtags.models.output.EmvOutputTagModelBase;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.Wipeable;

public class IssuerApplicationData extends EmvOutputTagModelBase<MChipByteArray> implements Wipeable {

    // Data Object tags
    private static final MChipByteArray ISSUER_APPLICATION_DATA_IAD_TAG = MChipByteArray.of(new byte[]{(byte) 0x9F, 0x10});

    /**
     * Stores the given reference as the value with no length check, so the byte getters rely on
     * the caller passing at least two bytes.
     */
    public IssuerApplicationData(MChipByteArray issuerApplicationData) {
        mValue = issuerApplicationData;
    }

    @Override
    public MChipByteArray getValue() throws InvalidInputException, InvalidLengthException, InvalidTagException {
        return this.mValue;
    }

    public TlvObject toTlv() throws InvalidInputException, InvalidLengthException, InvalidTagException {
        return new TlvObject(ISSUER_APPLICATION_DATA_IAD_TAG, MChipByteArray.of(this.mValue));
    }

    @Override
    public void wipe() {
    }

    // Get key derivation index from issuer application data (first byte).
    public byte getKeyDerivationIndex() {
        return this.mValue.getByte(0);
    }

    // Get cryptogram version number from issuer application data (second byte).
    public byte getCryptogramVersionNumber() {
        return this.mValue.getByte(1);
    }

}
