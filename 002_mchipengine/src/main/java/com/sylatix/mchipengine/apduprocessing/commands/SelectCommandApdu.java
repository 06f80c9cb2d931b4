package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.CommandApdu;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.SecureWipe;

/**
 * Command APDU that keeps its entire data field, unchecked, as the file name.
 */
public class SelectCommandApdu extends CommandApdu {

    private MChipByteArray mFileName;

    public SelectCommandApdu(byte[] apdu) throws EngineErrorException {
        super(apdu);
    }

    @Override
    protected void parse() {
        mFileName = MChipByteArray.of(getDataC());
    }

    public MChipByteArray getFileName() {
        return mFileName;
    }

    @Override
    public void wipe() {
        super.wipe();
        // Also clears the file name copy taken by parse.
        SecureWipe.wipe(mFileName);
    }
}
