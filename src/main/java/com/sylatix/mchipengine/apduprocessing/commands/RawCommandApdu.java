/*
 * Wraps command bytes without parsing any fields: parse does nothing, and the constructor passes
 * CLASS_NOT_SUPPORTED to the base constructor.
 */
package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.CommandApdu;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.ErrorCode;

public final class RawCommandApdu extends CommandApdu {

    public RawCommandApdu(byte[] apdu) throws EngineErrorException {
        super(apdu, ErrorCode.CLASS_NOT_SUPPORTED);
    }

    @Override
    protected final void parse() {
        //no-op
    }

}
