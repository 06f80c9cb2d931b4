package com.sylatix.mchipengine.cardstate;

import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.error.ChipStateException;
import com.sylatix.mchipengine.error.ChipValueException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * ApplicationTransactionCounter holds the transaction counter of the application.
 */
public final class ApplicationTransactionCounter extends ValueModel<MChipByteArray> {
  /** tag to be use for TLV element representing the ATC */
  private static final MChipByteArray atcTag = MChipByteArray.of(new byte[] {(byte) 0x9F, 0x36 });
  /** transaction counter as a countable number */
  public int counter;

  /**
   * @param atc the raw bytes of the ATC
   * @throws InvalidInputException if atc is corrupted
   */
  public ApplicationTransactionCounter(final byte[] atc) throws InvalidInputException {
    // The counter is computed only here, so nothing in this class brings it back in line with
    // later changes to value or counter.
    value = MChipByteArray.of(atc);
    // The cast to int keeps only the low 32 bits of the long from toLong.
    counter = (int) ByteUtils.longFromByteArray(value.getBytes());
  }

  /**
   * @return an ApplicationTransactionCounter TLV element 
   * @throws ChipDataException if error during tlv converter initialization 
   */
  public final DataElement toTlv() throws ChipDataException,
    ChipStateException, ChipValueException {
    // The element carries tag 9F36 and the raw bytes, not the int counter.
    return new DataElement(atcTag, MChipByteArray.of(value));
  }

  @Override
  public final String toString() {
    MChipLoggerInstance.getInstance();
    new StringBuilder("[ApplicationTransactionCounter=").append(counter).append(" (raw bytes=")
        .append(value).append(")]");
    // Only the class name is returned, so the counter and raw bytes never reach callers through
    // toString.
    return "ApplicationTransactionCounter";
  }
}
