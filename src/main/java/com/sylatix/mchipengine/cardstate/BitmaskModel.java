package com.sylatix.mchipengine.cardstate;

import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.error.ChipStateException;
import com.sylatix.mchipengine.error.ChipValueException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.WipeUtils;
import com.sylatix.mchipengine.utils.Wipeable;

/**
 * BitmaskModel holds a 3 byte bit mask and its TLV representation.
 */
public final class BitmaskModel extends ValueModel<MChipByteArray>
                  implements Wipeable {

  /** tag to be use for TLV element representing the BitMask */
  private static final MChipByteArray tag = MChipByteArray.of(new byte[] {(byte) 0xDF, 0x4B});

  /**
  * creates a 3 bytes array with all bits cleared.
  */
  public BitmaskModel() {
    // Three bytes, so index arguments must be 0 to 2.
    value = MChipByteArray.get(3);
    (new Object[1])[0] = value.toBinaryString();
  }

  /**
   * sets the given bits in one byte of the mask.
   * @param index which byte are we setting?
   * @param bitsValue the bits to set
   */
  public final void setBits(final int index, final byte bitsValue) {
    // Bits are only added here. Once set, they are cleared only through wipe.
    final byte newValue = (byte) (value.getByte(index) | bitsValue);
    value.setByte(index, newValue);
  }

  /**
   * wipes the mask value.
   */
  @Override
  public final void wipe() {
      // The same value object is still used afterwards by setBits and toTlv.
      WipeUtils.wipe(value);
  }

  /**
   * @return tlv element with the mask
   * @throws ChipDataException Error during tlv field creation
   */
  public final DataElement toTlv() throws ChipDataException,
                                    ChipStateException,
                                    ChipValueException {
    // The element carries tag DF4B and the three mask bytes.
    return new DataElement(tag, MChipByteArray.of(value));
  }
}
