package com.sylatix.mchipengine.cardstate;

import com.sylatix.mchipengine.assessment.AssessmentConstants;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * Six-byte CVR indexed 0 to 5, with bits numbered 0 (lowest) to 7.
 */
public final class CardVerificationResultsModel extends ValueModel<MChipByteArray> {
  
  private final int length = 6;

  public CardVerificationResultsModel(final MChipByteArray cvrmBytes) {
    // cvrmBytes must have at least four bytes, because byte 3 is read next.
    value = MChipByteArray.get(length);
    //initialize cvr to default value -> copy byte 3 of the mask to byte 1
    value.setByte(1, cvrmBytes.getByte(3));
    // Only bits 0 and 1 of the copied mask byte remain. For example, a mask byte of 0xC7 leaves
    // 0x03.
    clearBits(1, (byte) 0x03);
    (new Object[1])[0] = new StringBuilder("[CardVerificationResultsModel=").append(value).append(" bits=")
        .append(value.toBinaryString()).append("]").toString();
  }

  /**
   * Keeps only the bits set in mask and clears the rest, so a zero mask empties the byte.
   */
  private void clearBits(final int index, final byte mask) {
    value.setByte(index, (byte) (value.getByte(index) & mask));
  }

  /**
   * bitNumber should be 0 to 7. Bits are OR-ed in and never cleared here.
   */
  public final void setBit(final int index, final int bitNumber) {
    final byte data = (byte) (value.getByte(index) | (1 << bitNumber));
    value.setByte(index, data);
  }

  /**
   * Sets byte 3 bit 1 (0x02) when domestic, otherwise bit 2 (0x04). Calling it both ways leaves both
   * bits set.
   */
  public final void indicateIsDomestic(final boolean isDomestic) {
    if (isDomestic) {
      setBit(3, 1);
    } else {
      setBit(3, 2);
    }
    (new Object[1])[0] = value.toBinaryString();
  }

  /**
   * Sets byte 0 bit 2 when valid, otherwise byte 3 bit 5.
   */
  private void setBit0Or3Flag(final boolean valid) {
    if (valid) {
      setBit(0, 2);
    } else {
      setBit(3, 5);
    }
    (new Object[1])[0] = value.toBinaryString();
  }

  /**
   * Masks every byte of the cvr with the byte at the same index of the given array.
   * @param bytes mask to be applied
   */
  public final void applyMaskAnd(final MChipByteArray bytes) {
    // The loop runs over all six CVR bytes, so bytes must be at least that long.
    for (int i = 0; i < value.getLength(); i++) {
      clearBits(i, bytes.getByte(i));
    }
    (new Object[1])[0] = value.toBinaryString();
  }

  /**
   * reset byte 0 value to default value.
   */
  public final void resetByte0() {
    // ORs 0xA0 into byte 0, and bits already set stay set.
    setBit(0, 7);
    setBit(0, 5);
    (new Object[1])[0] = value.toBinaryString();
  }

  /**
   * reset byte 3 and byte 5 to default value.
   */
  public final void resetByte3And5() {
    // Byte 3 keeps all bits but bit 0, and byte 5 loses only bit 3.
    clearBits(3, (byte) 0xFE);
    clearBits(5, (byte) 0xF7);
    (new Object[1])[0] = value.toBinaryString();
  }

  public final boolean isByte1Bit6Set() {
    return (value.getByte(1) & 0x40) != 0;
  }

  /**
   * An unknown status leaves the CVR unchanged. NOT_VERIFIED and NOT_SUPPORTED take the same path.
   */
  public final void applyAssessment(final int currentAssessmentStatus,
                                          final boolean strongKDOL) {
    switch (currentAssessmentStatus) {
      case AssessmentConstants.NOT_VERIFIED:
        setBit0Or3Flag(false);
        break;
      case AssessmentConstants.VERIFIED:
        setBit0Or3Flag(true);
        setBit(0, 0);
        (new Object[1])[0] = value.toBinaryString();
        break;
      case AssessmentConstants.OVERRIDDEN:
        setBit(0, 2);
        (new Object[1])[0] = value.toBinaryString();
        break;
      case AssessmentConstants.NOT_SUPPORTED:
        setBit0Or3Flag(false);
        break;
      case AssessmentConstants.BLOCKED:
        // With strongKDOL, BLOCKED sets byte 3 bit 3. Without it, BLOCKED is handled like NOT_VERIFIED.
        if (strongKDOL) {
          setBit(3, 3);
          (new Object[1])[0] = value.toBinaryString();
        } else {
          setBit0Or3Flag(false);
        }
        break;
      case AssessmentConstants.INSUFFICIENT:
        setBit(0, 2);
        setBit(3, 4);
        (new Object[1])[0] = value.toBinaryString();
        break;
      default :
        break;
    }
  }

  @Override
  public final String toString() {
    return "CardVerificationResultsModel";
  }
}
