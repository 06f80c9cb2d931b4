/*
 * Builds the 39-byte input for cryptogram generation and the 18-byte Issuer Application Data that
 * carries the CVR and part of the cryptogram. buildCryptogramInput reads the AIP, ATC and CVR from
 * the TransactionContext and the terminal data objects and unpredictable number from the
 * DataObjectRegistry. It concatenates them in a fixed order and checks the total length.
 * buildIssuerApplicationData is static and needs no state: it overlays the CVR and five bytes of
 * the cryptogram onto the IAD template taken from the card profile.
 */
package com.sylatix.mchipengine.cryptogram;

import com.sylatix.mchipengine.cryptogram.model.IssuerApplicationData;
import com.sylatix.mchipengine.data.DataObjectRegistry;
import com.sylatix.mchipengine.data.TransactionContext;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.tlv.AmountAuthorized;
import com.sylatix.mchipengine.tlv.AmountOther;
import com.sylatix.mchipengine.tlv.TerminalCountryCode;
import com.sylatix.mchipengine.tlv.TerminalVerificationResults;
import com.sylatix.mchipengine.tlv.TransactionCurrencyCode;
import com.sylatix.mchipengine.tlv.TransactionDate;
import com.sylatix.mchipengine.tlv.TransactionType;
import com.sylatix.mchipengine.tlv.UnpredictableNumber;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CryptogramDataType;

import java.util.ArrayList;

/** Builds the input for the cryptogram generation */
public final class CryptogramInputBuilder {
  /**
   * Source of the terminal data objects and the unpredictable number; it is read through
   * getOrBuild, so absent objects are built fresh rather than failing.
   */
  private DataObjectRegistry registry;
  /**
   * Source of the AIP record, ATC and CVR; its cvr and atc fields must already be assigned (cvr
   * through initProfile) before buildCryptogramInput runs.
   */
  private TransactionContext context;

  public CryptogramInputBuilder(final DataObjectRegistry registry, final TransactionContext context) {
    this.registry = registry;
    this.context = context;
  }

  /**
   * Builds the cryptogram input.
   *
   * @return the cryptogram input byte array.
   * @throws CryptogramInputException the cryptogram input exception if there is incorrectly sized data
   */
  public MChipByteArray buildCryptogramInput(final CryptogramDataType cryptogramDataType)
      throws CryptogramInputException {
    // If no record with the AIP tag was added, getCurrentRecord returns null and this dereference
    // throws NullPointerException rather than CryptogramInputException.
    final MChipByteArray aip = this.context.getCurrentRecord().value;
    final MChipByteArray atc = this.context.atc.value;
    final MChipByteArray cvr = this.context.cvr.value;

    // Each card-side field is checked on its own so the exception names the field with the wrong
    // size, instead of only reporting a wrong total later.
    if (aip.getLength() != 2) {
      throw new CryptogramInputException("Application Interchange Profile has incorrect length: " + aip.getLength());
    }
    if (atc.getLength() != 2) {
      throw new CryptogramInputException(
          "Application Transaction Counter has incorrect length: " + atc.getLength());
    }
    if (cvr.getLength() != 6) {
      throw new CryptogramInputException("Card VerificationResults has incorrect length: " + cvr.getLength());
    }

    // The order of the adds below fixes the byte layout of the input, so reordering them changes
    // the cryptogram.
    ArrayList<MChipByteArray> cryptogramFields = new ArrayList<>();

    // DE55 takes the values from the registry, building an empty object when one is missing
    if (cryptogramDataType == CryptogramDataType.DE55) {
      // getOrBuild returns the object decoded from the tap records when present, otherwise a new
      // instance from that tag's builder.
      cryptogramFields.add(registry.getOrBuild(AmountAuthorized.class).getRawBytes());
      cryptogramFields.add(registry.getOrBuild(AmountOther.class).getRawBytes());
      cryptogramFields.add(registry.getOrBuild(TerminalCountryCode.class).getRawBytes());
      cryptogramFields.add(
          registry.getOrBuild(TerminalVerificationResults.class).getRawBytes());
      cryptogramFields.add(
          registry.getOrBuild(TransactionCurrencyCode.class).getRawBytes());
      cryptogramFields.add(registry.getOrBuild(TransactionDate.class).getRawBytes());
      cryptogramFields.add(registry.getOrBuild(TransactionType.class).getRawBytes());
    } else {
      // Other data types always use default values
      cryptogramFields.add(((AmountAuthorized) DataObjectRegistry.createDefault(AmountAuthorized.class)).getRawBytes());
      // createDefault goes through the static builders only, so values registered in this.registry
      // never reach the input for non-DE55 types.
      cryptogramFields.add(((AmountOther) DataObjectRegistry.createDefault(AmountOther.class)).getRawBytes());
      cryptogramFields.add(
          ((TerminalCountryCode) DataObjectRegistry.createDefault(TerminalCountryCode.class)).getRawBytes());
      cryptogramFields.add(((TerminalVerificationResults) DataObjectRegistry
          .createDefault(TerminalVerificationResults.class)).getRawBytes());
      cryptogramFields.add(
          ((TransactionCurrencyCode) DataObjectRegistry.createDefault(TransactionCurrencyCode.class)).getRawBytes());
      cryptogramFields.add(((TransactionDate) DataObjectRegistry.createDefault(TransactionDate.class)).getRawBytes());
      cryptogramFields.add(((TransactionType) DataObjectRegistry.createDefault(TransactionType.class)).getRawBytes());
    }

    // UN
    cryptogramFields.add(registry.getOrBuild(UnpredictableNumber.class).getRawBytes());
    // AIP
    cryptogramFields.add(aip);
    // ATC
    cryptogramFields.add(atc);
    // CVR
    cryptogramFields.add(cvr);

    // The fields are merged in list order into one new array.
    final MChipByteArray cryptogramInput = ByteUtils.mergeAndDeepCopy(cryptogramFields);
    // AIP (2) + ATC (2) + CVR (6) give 10 bytes, so the seven terminal fields plus the
    // unpredictable number must supply the other 29 to reach 39.
    if (cryptogramInput.getLength() != 39) {
      cryptogramInput.wipe();
      throw new CryptogramInputException(
          "Incomplete Cryptogram Input. Length: " + cryptogramInput.getLength() + ", Expected: " + 39);
    }

    return cryptogramInput;

  }

  /**
   * Builds the Issuer Application Data (tag 9F10).
   *
   * @return the raw Issuer Application Data value.
   */
  public static IssuerApplicationData buildIssuerApplicationData(final byte[] issuerApplicationDataFromProfile,
      final byte[] cvrValue, final byte[] cryptogram) throws CryptogramInputException {

    // Nulls are rejected up front, so the length checks below can read .length without a
    // NullPointerException.
    if (issuerApplicationDataFromProfile == null || cvrValue == null || cryptogram == null) {
      throw new CryptogramInputException("Issuer Application Data input is invalid (null)");
    }
    if (issuerApplicationDataFromProfile.length != 18) {
      throw new CryptogramInputException("Issuer Application Data in Card Profile has incorrect length: " +
          issuerApplicationDataFromProfile.length);
    }
    if (cvrValue.length != 6) {
      throw new CryptogramInputException("Card Verification Result has incorrect length: " +
          cvrValue.length);
    }

    // The profile value is the template; the steps below overwrite only bytes 2 to 7 and 10 to 17.
    final MChipByteArray issuerAppData = MChipByteArray.of(issuerApplicationDataFromProfile);
    try {
      // the CVR is written at offset 2
      issuerAppData.setBytes(0, issuerApplicationDataFromProfile, 0, 18);
      // A 6-byte CVR at offset 2 fills bytes 2 to 7, while bytes 0, 1, 8 and 9 keep their profile
      // values.
      issuerAppData.setBytes(2, cvrValue);

      // the last 8 bytes: 5 bytes of the third input at offset 1, ending with 0xFF
      final MChipByteArray lastBytes = MChipByteArray.of(new byte[] { (byte) 0, (byte) 0, (byte) 0, (byte) 0,
          (byte) 0, (byte) 0, (byte) 0, (byte) 255 });
      // Layout of the 8-byte tail: index 0 is 0x00, indexes 1 to 5 are cryptogram[0..4], index 6
      // is 0x00, index 7 is 0xFF.
      lastBytes.setBytes(1, cryptogram, 0, 5);
      // Offset 10 plus the 8-byte tail ends exactly at byte 17, the last of the 18 checked bytes.
      issuerAppData.setBytes(10, lastBytes.getBytes(), 0, lastBytes.getLength());
    } catch (InvalidInputException e) {
      // A cryptogram too short for the 5-byte copy, or any other setBytes failure, is reported as
      // the same checked exception type as the length checks above.
      throw new CryptogramInputException("Issuer Application Data components have incorrect length: " +
          e.getMessage());
    }

    return new IssuerApplicationData(issuerAppData);
  }

}
