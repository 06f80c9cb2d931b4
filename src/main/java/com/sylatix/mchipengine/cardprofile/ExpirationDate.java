/*
 * Wraps the expiration date bytes from the profile and renders them either as a 5F24 TLV or as an
 * MChipDate. The bytes are stored as given, with no length check.
 */
package com.sylatix.mchipengine.cardprofile;

import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipDate;

/**
 * The application expiration date, 3 bytes BCD YYMMDD.
 */
public class ExpirationDate {

    private static final MChipByteArray EXPIRATION_DATE_TAG = MChipByteArray.of("5F24");

    private MChipByteArray mDate;

    public ExpirationDate(MChipByteArray date) {
        mDate = date;
    }

    /**
     * @return the date as tag 5F24
     */
    public TlvObject toTlv() throws InvalidInputException, InvalidLengthException, InvalidTagException {
        // Any failure while building the TlvObject passes to the caller unchanged.
        return new TlvObject(EXPIRATION_DATE_TAG, mDate);
    }

    public MChipDate toMcmDate() {
        // The MChipDate is built from the stored raw bytes, with no conversion.
        return new MChipDate(mDate.getBytes());
    }
}
