package com.sylatix.mchipengine.emvtags.models.output;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

/**
 * Abstract class for EMV Tag data
 * Specified value meaning is documented in subclasses
 */
public abstract class EmvOutputTagModelBase<T> {
	/**
	 * Assigned by each subclass constructor. Nothing in this class sets it.
	 */
	protected T mValue;
	protected MChipLogger mLogger;

	{
		// The instance initializer runs before every subclass constructor body, so constructors
		// can already log through mLogger.
		mLogger = MChipLoggerInstance.getInstance();
	}

	/**
	 * @return the current value of this tag as bytes
	 */
	public abstract MChipByteArray getValue() throws InvalidInputException, InvalidLengthException, InvalidTagException;
}
