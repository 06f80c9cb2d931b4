package com.sylatix.mchipengine.cryptogram.model;

import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.error.ChipStateException;
import com.sylatix.mchipengine.error.ChipValueException;
import com.sylatix.mchipengine.cardstate.ValueModel;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.Wipeable;

/**
 * The Issuer Application Data, tag 9F10.
 */
public final class IssuerApplicationData extends ValueModel<MChipByteArray> implements Wipeable {

  /** Tag for the Issuer Application Data */
  private static final MChipByteArray issuerAppDataTag = MChipByteArray.of(new byte[] { (byte) 0x9F, (byte) 0x10 });

  /**
   * Creates a new instance with a supplied value.
   *
   * @param value must not be null
   */
  public IssuerApplicationData(final MChipByteArray value) {
    // The value is kept as given with no length check; buildIssuerApplicationData supplies 18
    // bytes.
    this.value = value;
  }

  /**
   * Returns the TLV representation of the Issuer Application Data object.
   */
  public DataElement toTlv()
      throws ChipDataException, ChipStateException, ChipValueException {
    // The element always carries tag 9F10 with the value held at the time of the call.
    return new DataElement(issuerAppDataTag, MChipByteArray.of(value));
  }

  @Override
  public void wipe() {
  }

}
