/*
 * Has the same shape as RawCommandApdu: the bytes go to the base constructor with
 * CLASS_NOT_SUPPORTED, and parse ignores them.
 */
package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.CommandApdu;
import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.ErrorCode;

public final class UnparsedCommandApdu extends CommandApdu {

    public UnparsedCommandApdu(byte[] apdu) throws EngineErrorException {
        super(apdu, ErrorCode.CLASS_NOT_SUPPORTED);
    }

    @Override
    protected final void parse() {
        //ignore
    }
}
