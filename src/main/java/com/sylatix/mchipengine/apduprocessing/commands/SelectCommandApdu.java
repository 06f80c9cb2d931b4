/*
 * Represents a Select command APDU whose data field names the file or application to select. parse
 * stores that data field as mFileName, read by getFileName, and wipe clears it after the base
 * class's own wipe. The two constructors differ only in the ErrorCode passed to the base class and
 * the exception type they declare.
 */
package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.CommandApdu;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.WipeUtils;

public class SelectCommandApdu extends CommandApdu {

    private MChipByteArray mFileName;

    public SelectCommandApdu(byte[] apdu) throws MChipContactlessTransactionErrorException {
        super(apdu);
    }

    public SelectCommandApdu(byte[] apdu, ErrorCode onBad) throws EngineErrorException {
        super(apdu, onBad);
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

        WipeUtils.wipe(mFileName);
    }
}
