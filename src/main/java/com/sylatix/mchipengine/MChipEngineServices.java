package com.sylatix.mchipengine;

import com.sylatix.mchipengine.walletinterface.walletdatatypes.DsrpInputData;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DsrpOutputData;
import com.sylatix.mchipengine.walletinterface.walletexceptions.InvalidProfileException;
import com.sylatix.mchipengine.walletinterface.walletexceptions.TransactionDeclinedException;

/**
 * The MChipEngine services interface.
 */
public interface MChipEngineServices {

	/**
	 * Process APDU received while performing a contactless transaction.
	 *
	 * @param command the command
	 * @return the response apdu
	 */
	byte[] processApdu(byte[] command);

	/**
	 * Perform a DSRP transaction
	 *
	 * @param dsrpInputData      The DSRP input data
	 * @return the dsrp output data
	 * @throws TransactionDeclinedException if transaction declined
	 * @throws InvalidProfileException if something is wrong with the profile
	 */
	DsrpOutputData processDsrp(DsrpInputData dsrpInputData) throws TransactionDeclinedException, InvalidProfileException;

	/**
	 * Stop contact-less transaction
	 */
	void stopContactlessTransaction();
}
