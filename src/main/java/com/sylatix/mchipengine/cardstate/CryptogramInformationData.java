package com.sylatix.mchipengine.cardstate;

import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.error.ChipStateException;
import com.sylatix.mchipengine.error.ChipValueException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.Wipeable;

/**
 * Cryptogram Information Data (CID) defines the type of cryptogram returned by the card.
 */
public final class CryptogramInformationData extends ValueModel<Byte> implements Wipeable  {

  /** tag for TLV element representing the CID */
  private static final MChipByteArray cryptogramTag = MChipByteArray.of(new byte[] {(byte) 0x9F, 0x27 });

  /** default constructor */
  public CryptogramInformationData() {
    // Starts at 0x00, the same value wipe restores.
    value = (byte) 0x00;
    (new Object[1])[0] = value;
  }

  /**
   * @return the CID value
   */
  public final MChipByteArray toBytes() {
    // Returns a one-byte array holding the current CID.
    return MChipByteArray.of(value.byteValue());
  }

  /**
   * @return a CID TLV element
   * @throws ChipDataException Error during tlv field creation
   */
  public final DataElement toTlv() throws ChipDataException,
                                      ChipStateException,
                                      ChipValueException {
    // The element carries tag 9F27 and a one-byte value.
    return new DataElement(cryptogramTag, MChipByteArray.of(value.byteValue()));
  }

  /**
   * Changes the CID value to 0x80 for ARQC.
   */
  public final void setArqcType() {
    // 0x80 is the only non-zero value this class ever assigns.
    value = (byte) 0x80;
    (new Object[1])[0] = value;
  }

  @Override
  public final void wipe() {
    // Only resets the byte, so the object stays usable after wipe.
    value = (byte) 0x00;
  }
}
