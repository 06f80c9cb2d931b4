package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.CommandApdu;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;

/**
 * Command APDU for READ RECORD. The record number (P1) and the SFI (P2) are read with the
 * inherited getP1() and getP2(), so nothing else is parsed.
 */
public class ReadRecordCommandApdu extends CommandApdu {

    public ReadRecordCommandApdu(byte[] apdu) throws MChipContactlessTransactionErrorException {
        super(apdu);
    }

    public ReadRecordCommandApdu(byte[] apdu, ErrorCode onBad) throws EngineErrorException {
        super(apdu, onBad);
    }

    @Override
    protected void parse() {
        // P1 and P2 are read from the raw APDU when needed.
    }
}
