/*
 * Checks and holds one track's construction data from the profile. All three values are required
 * and share one missing-data code. A second check rejects an empty PCVC3, a PCVC3 and PUNATC of
 * different lengths, or an NATC that is not a single byte below 0x80.
 */
package com.sylatix.mchipengine.cardprofile;

import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipProfileException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletprofile.MChipEngineProfile;

/**
 * Where a magstripe track takes its dynamic digits: the PCVC3 and PUNATC bitmaps, of equal length,
 * and NATC, the number of ATC digits (one byte, at most 0x7F).
 */
public class MChipTrackConstructionData {

    private MChipByteArray mPCvc3;

    private MChipByteArray mPUnAtc;

    private MChipByteArray mNAtc;

    public MChipTrackConstructionData(MChipEngineProfile.TrackConstructionData trackConstructionData)
            throws MChipProfileException {
        mPCvc3 = CardProfile.required(trackConstructionData.getPCvc3(), ExtendedReasonCode.ERROR_MISSING_TRACK_CONSTRUCTION_DATA);
        mPUnAtc = CardProfile.required(trackConstructionData.getPUnAtc(), ExtendedReasonCode.ERROR_MISSING_TRACK_CONSTRUCTION_DATA);
        mNAtc = CardProfile.required(trackConstructionData.getNAtc(), ExtendedReasonCode.ERROR_MISSING_TRACK_CONSTRUCTION_DATA);

        // Example: a 2-byte PCVC3 and PUNATC with NATC 0x03 passes, while NATC 0x80 or a 3-byte
        // PUNATC throws. An empty PUNATC is caught by the length match, since PCVC3 is non-empty.
        if (mPCvc3.isEmpty() || mPCvc3.getLength() != mPUnAtc.getLength()
                || mNAtc.getLength() != 1 || (mNAtc.getByte(0) & 0x80) != 0) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_BADLY_FORMED_TRACK_CONSTRUCTION_DATA);
        }
    }

    public MChipByteArray getPCvc3() {
        return mPCvc3;
    }

    public MChipByteArray getPUnAtc() {
        return mPUnAtc;
    }

    public MChipByteArray getNAtc() {
        return mNAtc;
    }
}
