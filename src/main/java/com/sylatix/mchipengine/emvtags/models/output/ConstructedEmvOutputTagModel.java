/*
 * Serializes a constructed tag whose value is a list of child tag models. Each child becomes a
 * TlvObject whose tag is looked up by the child's runtime class and whose value is the child's own
 * getValue. The objects are then joined into one byte array in list order, and nested constructed
 * children recurse through their own getValue.
 */
package com.sylatix.mchipengine.emvtags.models.output;

import com.sylatix.mchipengine.emvtags.Tags;
import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.List;

/**
 * Abstract class for Constructed type EMV Tag. The value is always a list of
 * subclasses of {@link EmvOutputTagModelBase}
 */
public abstract class ConstructedEmvOutputTagModel extends EmvOutputTagModelBase<List<EmvOutputTagModelBase>> {

	@Override
	public MChipByteArray getValue() throws InvalidInputException, InvalidLengthException, InvalidTagException {
		TlvObject[] innerArray = new TlvObject[mValue.size()];
		for (int i = 0; i < mValue.size(); i++) {
				// The tag comes from the child's class, not from the instance, so two children of
				// the same class are written with the same tag.
				innerArray[i] = new TlvObject(Tags.getOutputTag(mValue.get(i).getClass()), mValue.get(i).getValue());
		  }

		return ByteUtils.convertToBytes(innerArray);
	}
}
