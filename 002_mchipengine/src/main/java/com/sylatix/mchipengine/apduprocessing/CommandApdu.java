package com.sylatix.mchipengine.apduprocessing;

import com.sylatix.mchipengine.errors.EngineErrorException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.utils.LoggerFactory;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.SecureWipe;
import com.sylatix.mchipengine.utils.Wipeable;

/**
 * Implementation of ISO 7816-4 command APDU base class. Each instruction code (INS) code should
 * implement this class to provide details of this specific command instruction.
 */
public abstract class CommandApdu implements Wipeable {

  /**
   * Raw APDU value.
   */
  private final byte[] mValue;

  /**
   * Local logger.
   */
  protected MChipLogger mLogger;

  /**
   * Initializes an instance of APDU.
   * @param apdu Raw value to APDU.
   * @throws EngineErrorException APDU is null or shorter than 4 bytes.
   */
  public CommandApdu(byte[] apdu) throws EngineErrorException {
    // Four bytes cover the CLA, INS, P1 and P2 header. A null or shorter APDU is reported as
    // CLASS_NOT_SUPPORTED, which maps to 6E 00.
    if (apdu == null || apdu.length < 4) {
      throw new EngineErrorException(ErrorCode.CLASS_NOT_SUPPORTED);
    }
    // Kept by reference, so wipe() also clears the caller's array.
    mValue = apdu;
    mLogger = LoggerFactory.getLogger();
    // parse() runs before subclass field initializers, so it must not rely on them. mLogger is
    // already set at this point.
    parse();
  }

  /**
   * Parse the raw APDU data.
   */
  public abstract void parse();

  /**
   * Getter for the class the Java way.
   * @return CLA byte.
   */
  public final byte getCla() {
    return mValue[Iso7816.CLA_OFFSET];
  }

  /**
   * Getter for the INS code the Java way.
   * @return INS byte.
   */
  public final byte getIns() {
    return mValue[Iso7816.INS_OFFSET];
  }

  /**
   * Getter for P1 the Java way.
   * @return P1 parameter byte.
   */
  public final byte getP1() {
    return mValue[Iso7816.P1_OFFSET];
  }

  /**
   * Getter for P2 the Java way.
   * @return P2 parameter byte.
   */
  public final byte getP2() {
    return mValue[Iso7816.P2_OFFSET];
  }

  /**
   * Getter for Lc via Java.
   * @return Lc byte, at offset 4.
   */
  public final byte getLc() {
    // Needs at least 5 bytes, but the constructor accepts 4.
    return mValue[4];
  }

  /**
   * Getter for Le via Java.
   * @return Le byte, the last byte of the APDU.
   */
  public final byte getLe() {
    // For a 5-byte APDU this is the same byte as Lc.
    return mValue[mValue.length - 1];
  }

  /**
   * Return the length of the raw APDU in bytes.
   * @return Length of the raw APDU.
   */
  public final int getLength() {
    return mValue.length;
  }

  /**
   * Returns the data portion of the APDU.
   *
   * @return The portion of the APDU that is considered data.
   */
  public byte[] getDataC() {
      // Masking reads Lc as unsigned, e.g. 0x80 gives 128, not -128.
      final int numBytes = getLc() & 0xff;
      final byte[] data = new byte[numBytes];
      // Needs 5 + Lc bytes, e.g. Lc 0x03 needs length 8. Lc 0 returns an empty array.
      System.arraycopy(mValue, 5, data, 0, numBytes);
      return data;
  }

  @Override
  public void wipe() {
    SecureWipe.wipe(mValue);
  }

  @Override
  public String toString() {
    return "CommandApdu";
  }
}
