package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.CommandApdu;
import com.sylatix.mchipengine.errors.EngineErrorException;

/**
 * Keeps the APDU without extracting fields. Handlers read the data field themselves.
 */
public final class RawCommandApdu extends CommandApdu {

    public RawCommandApdu(byte[] apdu) throws EngineErrorException {
        super(apdu);
    }

    @Override
    protected final void parse() {
        //no-op
    }

}
