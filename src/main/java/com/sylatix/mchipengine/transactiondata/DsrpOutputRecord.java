/*
 * Holds the output of a DSRP transaction and serves it through DsrpOutputData as byte arrays. The
 * constructor stores each argument as given, and nothing assigns the fields afterwards. String and
 * int fields are converted to bytes on each getter call. Byte-array fields are returned as the
 * same arrays that were passed in, so a change made through any of those references is seen by
 * every reader.
 */
package com.sylatix.mchipengine.transactiondata;

import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipDate;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CryptogramDataType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.UcafVersion;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DsrpOutputData;

public final class DsrpOutputRecord implements DsrpOutputData {
  private String pan;
  private int panSequenceNumber;
  private byte[] par;
  private MChipDate expirationDate;
  private String track2Data;
  private byte[] cryptogram;
  private byte[] transactionCryptogramData;
  private UcafVersion ucafVersion;
  private byte[] amount;
  private byte[] currencyCode;
  private int atc;
  private byte[] unpredictableNumber;
  private CryptogramDataType cryptogramDataType;
  private byte[] transactionId;

  /**
   * Parameter order differs from field order: track2Data comes after unpredictableNumber, and par and
   * transactionId come last. Adjacent byte[] and int parameters can be swapped without a compile
   * error.
   */
  public DsrpOutputRecord(
      String pan,
      int panSequenceNumber,
      MChipDate expirationDate,
      byte[] cryptogram,
      byte[] transactionCryptogramData,
      UcafVersion ucafVersion,
      byte[] amount,
      byte[] currencyCode,
      int atc,
      byte[] unpredictableNumber,
      String track2Data,
      CryptogramDataType cryptogramDataType,
      byte[] par,
      byte[] transactionId) {
    this.pan = pan;
    this.panSequenceNumber = panSequenceNumber;
    this.par = par;
    this.expirationDate = expirationDate;
    this.cryptogram = cryptogram;
    this.transactionCryptogramData = transactionCryptogramData;
    this.ucafVersion = ucafVersion;
    this.amount = amount;
    this.currencyCode = currencyCode;
    this.atc = atc;
    this.unpredictableNumber = unpredictableNumber;
    this.track2Data = track2Data;
    this.cryptogramDataType = cryptogramDataType;
    this.transactionId = transactionId;
  }

  @Override
  public byte[] getPan() {
    // String.getBytes encodes the PAN characters with the platform default charset. The
    // constructor does not check pan, so a null value fails here with NullPointerException.
    return pan.getBytes();
  }

  @Override
  public byte[] getPanSequenceNumber() {
    // The record keeps this value only as an int, so its byte form comes from
    // ByteUtils.intToByteArray on every call.
    return ByteUtils.intToByteArray(panSequenceNumber);
  }

  @Override
  public byte[] getPar() {
    // Returns the stored array itself, not a copy; getTransactionId, getCryptogram and
    // getTransactionCryptogramData do the same.
    return par;
  }

  @Override
  public byte[] getExpirationDate() {
    // The result depends on how MChipDate renders itself as a hex string and how
    // MChipByteArray.of(String) reads that string; a null expirationDate fails here.
    return MChipByteArray.of(expirationDate.toHexString()).getBytes();
  }

  @Override
  public byte[] getTrack2EquivalentData() {
    // Uses the same character encoding as getPan, so each track 2 character becomes bytes rather
    // than being packed into nibbles.
    return track2Data.getBytes();
  }

  @Override
  public byte[] getTransactionId() {
    return transactionId;
  }

  @Override
  public byte[] getCryptogram() {
    return cryptogram;
  }

  @Override
  public byte[] getTransactionCryptogramData() {
    return transactionCryptogramData;
  }

  @Override
  public CryptogramDataType getCryptogramDataType() {
    return cryptogramDataType;
  }

  @Override
  public String toString() {
    MChipLoggerInstance.getInstance();
    Object[] arguments = new Object[12];
    arguments[0] = pan;
    arguments[0] = panSequenceNumber;
    arguments[0] = expirationDate.toHexString();
    arguments[0] =
        MChipByteArray.of(cryptogram).toHexString();
    arguments[0] =
        MChipByteArray.of(transactionCryptogramData).toHexString();
    arguments[0] = ucafVersion;
    arguments[0] = MChipByteArray.of(amount).toHexString();
    arguments[0] = MChipByteArray.of(currencyCode).toHexString();
    arguments[0] = atc;
    arguments[0] = MChipByteArray.of(unpredictableNumber).toHexString();
    arguments[0] = track2Data;
    arguments[0] = cryptogramDataType;
    return "DsrpOutputData";
  }
}
