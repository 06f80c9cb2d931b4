/*
 * Holds the one-byte cryptogram information data as a boxed Byte that starts at 0x00. Each
 * indicate method replaces the whole byte: 0x80 for an online decision with ARQC, 0x00 for a
 * decline with AAC. getValue and toTlv both wrap that byte, with toTlv adding tag 9F 27, and wipe
 * resets it to 0x00.
 */
package com.sylatix.mchipengine.emvtags.models.output;

import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.Wipeable;

public class CryptogramInformationData extends EmvOutputTagModelBase<Byte> implements Wipeable {

  private static final MChipByteArray CRYPTOGRAM_INFORMATION_DATA_CID_TAG = MChipByteArray.of(new byte[]{(byte) 0x9f, 0x27});

  public CryptogramInformationData() {
    mValue = 0x00;
    mLogger.d("CID initialize %02X", mValue);
  }

  @Override
  public MChipByteArray getValue() {
    return MChipByteArray.of(mValue.byteValue());
  }

  public TlvObject toTlv() throws InvalidInputException, InvalidLengthException, InvalidTagException {
    return new TlvObject(CRYPTOGRAM_INFORMATION_DATA_CID_TAG, MChipByteArray.of(mValue.byteValue()));
  }

  public void indicateOnlineDecisionSoArqcReturned() {
    // This is an assignment, not an OR, so the last indicate call wins; calling decline after this
    // brings the byte back to 0x00.
    mValue = (byte) 0x80;
    mLogger.d("CID indicateOnlineDecisionSoArqcReturned, new cid=%02X", mValue);
  }

  public void indicateDeclineSoAacReturned() {
    // This is the same value the constructor and wipe leave behind, so a fresh or wiped object
    // reads as a decline.
    mValue = (byte) 0x00;
    mLogger.d("CID indicateDeclineSoAacReturned, new cid=%02X", mValue);
  }

  @Override
  public void wipe() {
    mValue = 0x00;
  }
}
