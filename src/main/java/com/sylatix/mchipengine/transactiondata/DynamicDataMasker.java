/*
 * Writes dynamic decimal digits into a track data buffer at positions chosen by the bitmaps of a
 * construction template. applyMask puts digits of maskBytes at the positions marked in pCvc3. The
 * positions marked in pUnAtc are split: the leftmost nAtc take digits of maskBytesG and the rest
 * take digits of maskH. A check digit may then go into the last byte. The masks and the flag are
 * fixed at construction, and applyMask changes the given data in place and returns that same
 * object.
 */
package com.sylatix.mchipengine.transactiondata;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.cardprofile.MChipTrackConstructionData;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;

import java.util.ArrayList;
import java.util.List;

public final class DynamicDataMasker {
  public final MChipTrackConstructionData track1ConstructionData;
  public final MChipTrackConstructionData track2ConstructionData;
  public final MChipByteArray track1Data;
  public final MChipByteArray track2Data;
  private final boolean reversible;
  private final MChipByteArray maskBytes;
  private final MChipByteArray maskBytesG;
  private final MChipByteArray maskH;

  private MChipLogger logger = MChipLoggerInstance.getInstance();

  public DynamicDataMasker(
      MChipByteArray track1Data,
      MChipTrackConstructionData track1ConstructionData,
      MChipByteArray track2Data,
      MChipTrackConstructionData track2ConstructionData,
      MChipByteArray maskBytes,
      MChipByteArray maskBytesG,
      MChipByteArray maskH,
      boolean reversible) {
    this.track1Data = track1Data;
    this.track1ConstructionData = track1ConstructionData;
    this.track2Data = track2Data;
    this.track2ConstructionData = track2ConstructionData;
    this.maskBytes = maskBytes;
    this.maskBytesG = maskBytesG;
    this.maskH = maskH;
    this.reversible = reversible;
  }

  // Writes decimal digits into data at the positions marked in the template bitmaps.
  public MChipByteArray applyMask(MChipTrackConstructionData template, MChipByteArray data) {
    // Needs one byte for each marked position plus one for the check digit; a shorter buffer is
    // left untouched and MChipByteArray.get(0) is returned.
    int maskBits = countSetBits(template.getPCvc3()) + countSetBits(template.getPUnAtc()) + 1;
    if (data.getLength() < maskBits) {
      return MChipByteArray.get(0);
    }
    var maskBytesA = this.maskBytes;
    // Counts the pUnAtc positions left for maskH after the nAtc positions, with nAtc read as a hex
    // value. For example, 6 marked bits and nAtc 0x02 give 4, and with reversible set the check
    // digit becomes (4+5)%10 = 9.
    int bitsToMap =
        countSetBits(template.getPUnAtc()) - Integer.parseInt(template.getNAtc().toHexString(), 16);
    int checkDigitA = bitsToMap;
    if (reversible) {
      checkDigitA = (bitsToMap + 5) % 10;
    }

    int maskBytesDigits = countSetBits(template.getPCvc3());
    // Apply mask A
    MChipByteArray paddedMask = leftPadDigits(maskBytesA, maskBytesDigits);
    scatterMaskDigits(paddedMask, template.getPCvc3(), data);

    // The hex string of maskH is parsed as a decimal number, so every nibble must be 0 to 9 or
    // parseLong throws. The modulo keeps its last bitsToMap digits: 0x001234 with bitsToMap 3
    // gives 234, and the padding below turns 34 into 0034 when bitsToMap is 4.
    long offsetValueG = (long) (Long.parseLong(maskH.toHexString()) % Math.pow(10.0, bitsToMap));
    var offsetG = MChipByteArray.of(String.valueOf(offsetValueG).getBytes());
    var maskBytesDigitsG = String.valueOf(offsetValueG).length();
    if (maskBytesDigitsG < bitsToMap) {
      String paddedString =
          String.format(
              "%0" + (bitsToMap - maskBytesDigitsG) + "d%s", 0, String.valueOf(offsetValueG));
      offsetG = MChipByteArray.of(paddedString.getBytes());
    }

    scatterBitsReversed(data, offsetG, template);

    // Byte.parseByte with radix 16 accepts nAtc only up to 0x7F; a value of zero reserves no
    // positions for maskBytesG.
    byte maskBytesDigitsH = Byte.parseByte(template.getNAtc().toHexString(), 16);
    if (maskBytesDigitsH != 0) {
      var maskBytesH = this.maskBytesG;
      MChipByteArray paddedMaskH = leftPadDigits(maskBytesH, maskBytesDigitsH);
      // Fills the leftmost nAtc marked pUnAtc positions, which scatterBitsReversed left free
      // because it took only the rightmost ones.
      scatterBits(data, paddedMaskH, template);
    }

    // The check digit is written only when the lowest bit of the last pUnAtc byte is clear and the
    // pCvc3 byte at that same index also has its lowest bit clear; only the first character of the
    // digit's decimal form is used.
    if ((template.getPUnAtc().getByte(template.getPUnAtc().getLength() - 1) & 0x01) == 0) {
      if ((template.getPCvc3().getByte(template.getPUnAtc().getLength() - 1) & 0x01) == 0) {
        MChipByteArray maskBytesB = MChipByteArray.of(String.valueOf(checkDigitA).getBytes());
        data.setByte(data.getLength() - 1, maskBytesB.getByte(0));
      }
    }

    return data;
  }

  private static void scatterMaskDigits(
      MChipByteArray mask, MChipByteArray pattern, MChipByteArray data) {
    MChipByteArray maskBits;
    // The trailing data.length bits of the pattern map one-to-one onto the bytes of data; a
    // ChipDataException leaves data unchanged.
    try {
      maskBits = extractTrailingBits(pattern, data.getLength());
    } catch (ChipDataException e) {
      return;
    }

    List<Integer> indices = new ArrayList<>();
    for (int i = 0; i < maskBits.getLength(); ++i) {
      if (maskBits.getByte(i) == MChipByteArray.of('1').getByte(1)) {
        if (indices.size() < mask.getLength()) {
          indices.add(i);
        }
      }
    }

    for (int j = 0; j < indices.size(); ++j) {
      data.setByte(indices.get(j), mask.getByte(j));
    }
  }

  private static void scatterBitsReversed(
      MChipByteArray data, MChipByteArray bits, MChipTrackConstructionData dataTemplate) {
    MChipByteArray bitMapB;
    try {
      bitMapB = extractTrailingBits(dataTemplate.getPUnAtc(), data.getLength());
    } catch (ChipDataException e) {
      return;
    }

    List<Integer> indexes = new ArrayList<>();
    // Scanning from the right takes only the rightmost bits.length marks, and the write loop
    // reverses that order. With marks at 2, 5, 7 and 9 and bits 34, the 3 goes to 7 and the 4 goes
    // to 9.
    for (int i = bitMapB.getLength() - 1; i >= 0; --i) {
      if (bitMapB.getByte(i) == MChipByteArray.of('1').getByte(1)) {
        if (indexes.size() < bits.getLength()) {
          indexes.add(i);
        }
      }
    }

    for (int j = 0; j < indexes.size(); ++j) {
      data.setByte(indexes.get(indexes.size() - 1 - j), bits.getByte(j));
    }
  }

  private static void scatterBits(
      MChipByteArray data, MChipByteArray bits, MChipTrackConstructionData dataTemplate) {
    MChipByteArray bitMapB;
    try {
      bitMapB = extractTrailingBits(dataTemplate.getPUnAtc(), data.getLength());
    } catch (ChipDataException e) {
      return;
    }

    List<Integer> indexes = new ArrayList<>();
    for (int i = 0; i < bitMapB.getLength(); ++i) {
      if (bitMapB.getByte(i) == MChipByteArray.of('1').getByte(1)) {
        if (indexes.size() < bits.getLength()) {
          indexes.add(i);
        }
      }
    }

    for (int j = 0; j < indexes.size(); ++j) {
      data.setByte(indexes.get(j), bits.getByte(j));
    }
  }

  private static MChipByteArray extractTrailingBits(MChipByteArray bh1, int length)
      throws ChipDataException {
    // Right-aligns the bitmap against the data: with a 16-bit pattern and 10 data bytes, bit
    // characters 6 to 15 become positions 0 to 9.
    MChipByteArray binaryBh1 = MChipByteArray.of(bh1.toBinaryString().replaceAll(" ", "").getBytes());
    return binaryBh1.copyOfRange(binaryBh1.getLength() - length, binaryBh1.getLength());
  }

  // Decimal value of the hex data, left-padded with zeros and cut to the last digits.
  private static MChipByteArray leftPadDigits(MChipByteArray mchipData, int length) {
    // The data is read as one base-16 long, so values above Long.MAX_VALUE throw. For example,
    // 0x01F4 becomes 500, which is padded to 00500 for length 5 or cut to 00 for length 2.
    String hexString = Long.valueOf(mchipData.toHexString(), 16).toString();
    while (hexString.length() < length) {
      hexString = "0" + hexString;
    }
    return MChipByteArray.of(hexString.substring(hexString.length() - length).getBytes());
  }

  private static int countSetBits(MChipByteArray maskBytes) {
    int setBitsCount = 0;
    for (int i = 0; i < maskBytes.getLength(); i++) {
      byte currentByte = maskBytes.getByte(i);
      for (int bit = 7; bit >= 0; bit--) {
        if (ByteUtils.getBit(currentByte, bit)) {
          setBitsCount++;
        }
      }
    }
    return setBitsCount;
  }
}
