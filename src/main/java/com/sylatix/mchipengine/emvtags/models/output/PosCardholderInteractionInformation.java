/*
 * Builds the three-byte POS cardholder interaction information by OR-ing flags into byte 1 and
 * byte 2 of a value from MChipByteArray.get(3). Byte 1 takes 0x10 for offline PIN successful, 0x08
 * for conflicting context, 0x02 for consent required and 0x01 for CDCVM required. Byte 2 takes
 * 0x01 for try again, and that bit is set only when none of the CDCVM, consent or conflict bits
 * are already present. The class has no method that clears a single flag. toTlv emits the value
 * under tag DF 4B.
 */
package com.sylatix.mchipengine.emvtags.models.output;

import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.WipeUtils;
import com.sylatix.mchipengine.utils.Wipeable;

/**
 * POSCII - POS cardholder interaction information
 */
public class PosCardholderInteractionInformation extends EmvOutputTagModelBase<MChipByteArray> implements Wipeable {

  private static final MChipByteArray POSCII_TAG = MChipByteArray.of(new byte[]{(byte) 0xdf, 0x4b});

  public PosCardholderInteractionInformation() {
    mValue = MChipByteArray.get(3);
    mLogger.d("POSCII initialize %s", mValue.toBinaryString());
  }

  @Override
  public MChipByteArray getValue() throws InvalidInputException, InvalidLengthException, InvalidTagException {
    return mValue;
  }

  /**
   * An OR keeps every bit already set, so repeating a flag call leaves the byte unchanged.
   */
  private void orByte(int offset, byte value) {
    mValue.setByte(offset, (byte) (mValue.getByte(offset) | value));
  }

  public void indicateOfflinePinVerificationSuccessful() {
    orByte(1, (byte) 0x10);
    mLogger.d("POSCII indicateOfflinePinVerificationSuccessful, new poscii=%s", mValue.toBinaryString());
  }

  public final void indicateContextIsConflicting() {
    orByte(1, (byte) 0x8);
    mLogger.d("POSCII indicateContextIsConflicting, new poscii=%s", mValue.toBinaryString());
  }

  public final void indicateCdCvmRequired() {
    orByte(1, (byte) 0x1);
    mLogger.d("POSCII indicateCdCvmRequired, new poscii=%s", mValue.toBinaryString());
  }

  public final void indicateConsentRequired() {
    orByte(1, (byte) 0x2);
    mLogger.d("POSCII indicateConsentRequired, new poscii=%s", mValue.toBinaryString());
  }

  /**
   * Sets the "try again" flag only when neither CDCVM required, consent
   * required nor conflicting context is indicated.
   */
  public final void indicateTryAgainAssessment() {
    // Only bits 0x01, 0x02 and 0x08 of byte 1 block the flag, and 0x10 is ignored. With byte 1 at
    // 0x10, try again is set; with byte 1 at 0x12, it is not. The check runs once, at the time of
    // the call, so it must follow the other indicate calls, because a later CDCVM, consent or
    // conflict flag does not remove try again.
    if (((mValue.getBytes()[1] & 0x1) != 0x01) && ((mValue.getBytes()[1] & 0x2) != 0x02) && ((mValue.getBytes()[1] & 0x8) != 0x08)) {
      orByte(2, (byte) 0x1);
    }
  }

  @Override
  public void wipe() {
    WipeUtils.wipe(mValue);
  }


  public TlvObject toTlv() throws InvalidInputException, InvalidLengthException, InvalidTagException {
    return new TlvObject(POSCII_TAG, MChipByteArray.of(mValue));
  }
}
