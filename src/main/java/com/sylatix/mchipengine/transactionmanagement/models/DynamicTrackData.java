package com.sylatix.mchipengine.transactionmanagement.models;

import com.sylatix.mchipengine.cardprofile.MChipTrackConstructionData;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds dynamic track 1 and track 2 data by overwriting digits of the profile's discretionary
 * data with CVC3, UN, ATC and nUN digits, at the positions flagged in the construction bitmaps.
 */
public class DynamicTrackData {

	private MChipLogger mLogger = MChipLoggerInstance.getInstance();
	private final static int EXPIRY_DATE_SERVICE_CODE_LENGTH = 8;
	private final static char TRACK1_DATA_FIELD_SEPARATOR = '^';
	private final static char TRACK2_DATA_FIELD_SEPARATOR = 'D';
	private final MChipByteArray mProfileTrack1Data;
	private final MChipTrackConstructionData mTrack1ConstructionData;
	private final MChipByteArray mProfileTrack2Data;
	private final MChipTrackConstructionData mTrack2ConstructionData;
	private final MChipByteArray mCvc3;
	private final MChipByteArray mAtc;
	private final MChipByteArray mUnpredictableNumber;
	private final boolean mIsCdCvmPerformed;

	/**
	 * Arrays are stored by reference, not copied.
	 */
	public DynamicTrackData(MChipByteArray profileTrack1Data, MChipTrackConstructionData track1ConstructionData, MChipByteArray profileTrack2Data, MChipTrackConstructionData track2ConstructionData, MChipByteArray cvc3,
			MChipByteArray atc, MChipByteArray unpredictableNumber, boolean isCdCvmPerformed) {
		mProfileTrack1Data = profileTrack1Data;
		mTrack1ConstructionData = track1ConstructionData;
		mProfileTrack2Data = profileTrack2Data;
		mTrack2ConstructionData = track2ConstructionData;
		mCvc3 = cvc3;
		mAtc = atc;
		mUnpredictableNumber = unpredictableNumber;
		mIsCdCvmPerformed = isCdCvmPerformed;

	}

	/**
	 * Build Dynamic track 1 data.
	 */
	public MChipByteArray buildTrack1Data() {
		MChipByteArray track1DataFromProfile = getProfileTrack1Data();
		MChipByteArray discretionaryData = getProfileTrack1DiscretionaryData();
		MChipByteArray dynamicDiscretionaryData = buildDynamicDiscretionaryData(mTrack1ConstructionData, discretionaryData);

		// Track 1 keeps the profile prefix through the service code and appends the rebuilt
		// discretionary data.
		byte[] dynamicTrack1Data = MChipByteArray.of(track1DataFromProfile)
				.appendBytes(dynamicDiscretionaryData)
				.toUtf8String()
				.getBytes();

		return MChipByteArray.of(dynamicTrack1Data);
	}

	/**
	 * Build Dynamic track 2 data.
	 */
	public MChipByteArray buildTrack2Data() {
		MChipByteArray discretionaryData = getProfileTrack2DiscretionaryData();
		MChipByteArray track2DataFromProfile = getProfileTrack2Data();

		MChipByteArray dynamicTrack2Data = MChipByteArray.of(track2DataFromProfile);
		MChipByteArray dynamicDiscretionaryData = buildDynamicDiscretionaryData(mTrack2ConstructionData, discretionaryData);
		dynamicTrack2Data.appendBytes(dynamicDiscretionaryData);
		
		// The data is one character per hex digit, so an odd digit count gets an 'F' pad to fill
		// whole bytes; for example, 37 digits become 38.
		if (dynamicTrack2Data.getLength() % 2 != 0) {
			dynamicTrack2Data = MChipByteArray.of(dynamicTrack2Data.toUtf8String() + "F");
		} else {
			dynamicTrack2Data = MChipByteArray.of(dynamicTrack2Data.toUtf8String());
		}

		return dynamicTrack2Data;
	}

	/**
	 * Build Dynamic discretionary data.
	 * 
	 * @param trackConstructionData track construction data of the profile
	 * @param discretionaryData discretionary data of the profile
	 */
	private MChipByteArray buildDynamicDiscretionaryData(MChipTrackConstructionData trackConstructionData, MChipByteArray discretionaryData) {
		// One digit for each bit set in pCvc3 and pUnAtc, plus one for the trailing nUN digit.
		int maxRequiredLength = getMaxDiscretionaryDataRequiredLength(trackConstructionData);

		int nUnPrime;
		// If the profile data is too short for every dynamic digit, no field is written and only
		// the profile prefix is returned.
		if (discretionaryData.getLength() < maxRequiredLength) {
			return MChipByteArray.get(0);
		}

		// pUnAtc positions are shared by UN and ATC, and nAtc is read as hex. For example, 7 bits
		// set and nAtc 0x03 give nUn = 4.
		int nUn = countNonZeroBits(trackConstructionData.getPUnAtc()) - Integer.parseInt(trackConstructionData.getNAtc().toHexString(), 16);

		nUnPrime = nUn;
		if (mIsCdCvmPerformed) {
			// With CD-CVM the nUN digit is shifted by 5 mod 10, so nUn 3 becomes 8 and 7 becomes
			// 2.
			nUnPrime = (nUn + 5) % 10;
		}

		// Writes go into the fresh discretionary copy in place. UN fills the rightmost pUnAtc
		// positions and ATC the leftmost, so they don't overlap when nUn + nAtc equals the bits
		// set.
		prepareCvc3TrackData(trackConstructionData, discretionaryData);
		prepareUnTrackData(trackConstructionData, nUn, discretionaryData);
		prepareAtcTrackData(trackConstructionData, discretionaryData);
		prepareNUnTrackData(trackConstructionData, nUnPrime, discretionaryData);

		return discretionaryData;
	}

	/**
	 * Prepare the CVC3 track on the profile discretionary data.
	 * 
	 * @param trackConstructionData track construction data of the profile
	 * @param discretionaryData discretionary data of the profile
	 */
	private void prepareCvc3TrackData(MChipTrackConstructionData trackConstructionData, MChipByteArray discretionaryData) {
		int numberOfNonZeroBitsInPCvc3Track = countNonZeroBits(trackConstructionData.getPCvc3());
		MChipByteArray cvc3TrackData = convertArrayToVariableBytesBcdString(mCvc3, numberOfNonZeroBitsInPCvc3Track);

		copyCvc3TrackData(discretionaryData, cvc3TrackData, trackConstructionData);
	}

	/**
	 * Place CVC3 data in the profile discretionary data.
	 * 
	 * @param profileDiscretionaryData discretionary data of the profile
	 * @param cvc3TrackData calculated CVC3 data
	 * @param trackConstructionData track construction data of the profile
	 */
	private void copyCvc3TrackData(MChipByteArray profileDiscretionaryData, MChipByteArray cvc3TrackData, MChipTrackConstructionData trackConstructionData) {
		MChipByteArray modifiedCvc3Bitmap;
		try {
			modifiedCvc3Bitmap = createModifiedTrackDataBitmap(trackConstructionData.getPCvc3(), profileDiscretionaryData.getLength());
		} catch (InvalidInputException e) {
			mLogger.e("Could not copy CVC3 Track data into DS");
			return;
		}

		List<Integer> cvc3TrackDataPositions = new ArrayList<>();

		// CVC3 digits go to the leftmost flagged positions in order. Flagged positions beyond the
		// digit count keep their profile value.
		for (int i = 0; i < modifiedCvc3Bitmap.getLength(); i++) {
			if (modifiedCvc3Bitmap.getByte(i) == MChipByteArray.of('1').getByte(1) && cvc3TrackDataPositions.size() < cvc3TrackData.getLength()) {
				cvc3TrackDataPositions.add(i);
			}
		}

		for (int i = 0; i < cvc3TrackDataPositions.size(); i++) {
			profileDiscretionaryData.setByte(cvc3TrackDataPositions.get(i), cvc3TrackData.getByte(i));
		}
	}

	/**
	 * Prepare the UN track on the profile discretionary data.
	 * 
	 * @param trackConstructionData track construction data of the profile
	 * @param nUn number of UN digits
	 * @param discretionaryData discretionary data of the profile
	 */
	private void prepareUnTrackData(MChipTrackConstructionData trackConstructionData, int nUn, MChipByteArray discretionaryData) {
		// The UN hex digits are read as decimal, then cut to the last nUn digits. For example, UN
		// 00012345 with nUn 3 gives 345.
		long unRemainder = (long) (Long.parseLong(mUnpredictableNumber.toHexString()) % Math.pow(10, nUn));

		MChipByteArray unpredictableNumberTrackData;
		int unRemainderLength = String.valueOf(unRemainder).length();
		// Left-pad with zeros to exactly nUn digits. For example, remainder 42 with nUn 3 gives
		// "042".
		if (unRemainderLength < nUn) {
			unpredictableNumberTrackData = MChipByteArray
					.of((String.format("%0" + (nUn - unRemainderLength) + "d%s", 0, String.valueOf(unRemainder))).getBytes());
		} else {
			unpredictableNumberTrackData = MChipByteArray.of((String.valueOf(unRemainder)).getBytes());
		}

		copyUnTrackData(discretionaryData, unpredictableNumberTrackData, trackConstructionData);
	}

	/**
	 * Place UN data in the profile discretionary data.
	 * 
	 * @param profileDiscretionaryData discretionary data of the profile
	 * @param unTrackData calculated UN data
	 * @param trackConstructionData track construction data of the profile
	 */
	private void copyUnTrackData(MChipByteArray profileDiscretionaryData, MChipByteArray unTrackData, MChipTrackConstructionData trackConstructionData) {
		MChipByteArray modifiedUnBitmap;
		try {
			modifiedUnBitmap = createModifiedTrackDataBitmap(trackConstructionData.getPUnAtc(), profileDiscretionaryData.getLength());
		} catch (InvalidInputException e) {
			mLogger.e("Could not copy CVC3 Track data into DS");
			return;
		}

		List<Integer> unTrackDataPositions = new ArrayList<>();

		// Positions are collected right to left, so the UN is right-aligned in the rightmost
		// flagged positions.
		for (int i = modifiedUnBitmap.getLength() - 1; i >= 0; i--) {
			if (modifiedUnBitmap.getByte(i) == MChipByteArray.of('1').getByte(1) && unTrackDataPositions.size() < unTrackData.getLength()) {
				unTrackDataPositions.add(i);
			}
		}

		for (int i = 0; i < unTrackDataPositions.size(); i++) {
			// The first UN digit goes to the leftmost collected position, which keeps the digit
			// order.
			profileDiscretionaryData.setByte(unTrackDataPositions.get(unTrackDataPositions.size() - 1 - i), unTrackData.getByte(i));
		}
	}

	/**
	 * Prepare the ATC track on the profile discretionary data.
	 * 
	 * @param trackConstructionData track construction data of the profile
	 * @param discretionaryData discretionary data of the profile
	 */
	private void prepareAtcTrackData(MChipTrackConstructionData trackConstructionData, MChipByteArray discretionaryData) {
		// nAtc is parsed as hex into a signed byte, so it must be at most 0x7F.
		byte nAtcTrack = Byte.parseByte(trackConstructionData.getNAtc().toHexString(), 16);
		if (nAtcTrack == 0) {
			return;
		}

		MChipByteArray atcTrackData = convertArrayToVariableBytesBcdString(mAtc, nAtcTrack);

		copyAtcTrackData(discretionaryData, atcTrackData, trackConstructionData);
	}

	/**
	 * Place ATC data in the profile discretionary data.
	 * 
	 * @param profileDiscretionaryData discretionary data of the profile
	 * @param atcTrackData calculated ATC data
	 * @param trackConstructionData track construction data of the profile
	 */
	private void copyAtcTrackData(MChipByteArray profileDiscretionaryData, MChipByteArray atcTrackData, MChipTrackConstructionData trackConstructionData) {
		MChipByteArray modifiedAtcBitmap;
		try {
			modifiedAtcBitmap = createModifiedTrackDataBitmap(trackConstructionData.getPUnAtc(), profileDiscretionaryData.getLength());
		} catch (InvalidInputException e) {
			mLogger.e("Could not copy ATC Track data into DS");
			return;
		}

		List<Integer> atcTrackDataPositions = new ArrayList<>();

		// ATC digits take the leftmost flagged pUnAtc positions, leaving the rightmost ones to the
		// UN written earlier.
		for (int i = 0; i < modifiedAtcBitmap.getLength(); i++) {
			if (modifiedAtcBitmap.getByte(i) == MChipByteArray.of('1').getByte(1) && atcTrackDataPositions.size() < atcTrackData.getLength()) {
				atcTrackDataPositions.add(i);
			}
		}

		for (int i = 0; i < atcTrackDataPositions.size(); i++) {
			profileDiscretionaryData.setByte(atcTrackDataPositions.get(i), atcTrackData.getByte(i));
		}
	}

	/**
	 * Prepare the NUN track on the profile discretionary data.
	 * 
	 * @param trackConstructionData track construction data of the profile
	 * @param nUnPrime number of N_UN_PRIME digits
	 * @param discretionaryData discretionary data of the profile
	 */
	private void prepareNUnTrackData(MChipTrackConstructionData trackConstructionData, int nUnPrime, MChipByteArray discretionaryData) {
		int pUnAtcLength = trackConstructionData.getPUnAtc().getLength();
		// The last digit is claimed by neither bitmap only when the lowest bit of both bitmaps is
		// clear. pCvc3 is indexed with pUnAtc's length, so both bitmaps must be the same length.
		if ((trackConstructionData.getPUnAtc().getByte(pUnAtcLength - 1) & 1) == 0 && (trackConstructionData.getPCvc3().getByte(pUnAtcLength - 1) & 1) == 0) {
			// Only the first character of nUnPrime is written, so it is expected to be a single
			// digit.
			MChipByteArray nUnTrackData = MChipByteArray.of(String.valueOf(nUnPrime).getBytes());
			discretionaryData.setByte(discretionaryData.getLength() - 1, nUnTrackData.getByte(0));
		}
	}

	/**
	 * Create modified track data bitmap, according to the available discretionary data length.
	 * 
	 * @param trackDataBitmap track data to crop according to available discretionary data length.
	 * @param availableDiscretionaryDataLength length available on discretionary data
	 */
	private MChipByteArray createModifiedTrackDataBitmap(MChipByteArray trackDataBitmap, int availableDiscretionaryDataLength) throws InvalidInputException {
		// Turns the bitmap into one '0'/'1' character per bit, so a 2-byte bitmap gives 16
		// characters.
		MChipByteArray inputBitmap = MChipByteArray.of(trackDataBitmap.toBinaryString().replaceAll(" ", "").getBytes());

		// Keeps the rightmost characters so bitmap bits line up with discretionary digits from the
		// right; 16 bits against 10 digits keeps the last 10.
		return inputBitmap.copyOfRange(inputBitmap.getLength() - availableDiscretionaryDataLength, inputBitmap.getLength());
	}

	/**
	 * Retrieve the discretionary data directly from the profile.
	 * 
	 * @return MChipByteArray containing discretionaray data from the profile
	 */
	private MChipByteArray getProfileTrack1DiscretionaryData() {
		// The offset from the last '^' skips the separator, the 4-digit expiry date and the
		// 3-digit service code.
		int beginIndexOfDiscretionaryData = mProfileTrack1Data.toUtf8String().lastIndexOf(TRACK1_DATA_FIELD_SEPARATOR) + EXPIRY_DATE_SERVICE_CODE_LENGTH;

		return MChipByteArray.of(mProfileTrack1Data.toUtf8String().substring(beginIndexOfDiscretionaryData).getBytes());
	}

	/**
	 * Retrieve the data directly from the profile.
	 * 
	 *  @return MChipByteArray containing data from the profile
	 */
	private MChipByteArray getProfileTrack1Data() {
		int beginIndexOfDiscretionaryData = mProfileTrack1Data.toUtf8String().lastIndexOf(TRACK1_DATA_FIELD_SEPARATOR) + EXPIRY_DATE_SERVICE_CODE_LENGTH;

		return MChipByteArray.of(mProfileTrack1Data.toUtf8String().substring(0, beginIndexOfDiscretionaryData).getBytes());
	}

	/**
	 * Retrieve the discretionary data directly from the profile.
	 * 
	 * @return MChipByteArray containing discretionaray data from the profile
	 */
	private MChipByteArray getProfileTrack2DiscretionaryData() {
		// Track 2 is searched as a hex string for its first 'D' separator. 'F' padding is stripped
		// so only real digits are counted.
		int beginIndexOfDiscretionaryData = mProfileTrack2Data.toHexString().indexOf(TRACK2_DATA_FIELD_SEPARATOR) + EXPIRY_DATE_SERVICE_CODE_LENGTH;

		return MChipByteArray.of(mProfileTrack2Data.toHexString().substring(beginIndexOfDiscretionaryData).replaceAll("F", "").getBytes());
	}

	/**
	 * Retrieve the data directly from the profile.
	 * 
	 * @return MChipByteArray containing data from the profile
	 */
	private MChipByteArray getProfileTrack2Data() {
		int beginIndexOfDiscretionaryData = mProfileTrack2Data.toHexString().indexOf(TRACK2_DATA_FIELD_SEPARATOR) + EXPIRY_DATE_SERVICE_CODE_LENGTH;

		return MChipByteArray.of(mProfileTrack2Data.toHexString().substring(0, beginIndexOfDiscretionaryData).getBytes());
	}

	/**
	 * Transform HEX data in a BCD-encoded fixed size string.
	 * 
	 * @param input data to be converted
	 * @param bytesToReturn number of digits to take from the rightmost digit
	 * @return MChipByteArray containing the digits
	 */
	private MChipByteArray convertArrayToVariableBytesBcdString(MChipByteArray input, int bytesToReturn) {
		// The bytes are read as one unsigned number and written in decimal. For example, ATC
		// 0x0102 is 258, and keeping 2 digits gives "58". More than 16 hex digits won't fit a
		// long.
		String result = Long.valueOf(input.toHexString(), 16).toString();
		while (result.length() < bytesToReturn) {
			result = "0" + result;
		}

		return MChipByteArray.of(result.substring(result.length() - bytesToReturn).getBytes());
	}

	/**
	 * This method counts the number of non-zero bits in byte array
	 * 
	 * @param input bytes input
	 * @return number of non-zero bits in input
	 */
	private int countNonZeroBits(MChipByteArray input) {
		int count = 0;
		for (int i = 0; i < input.getLength(); i++) {
			final byte data = input.getByte(i);

			// Counts every set bit across all bytes, so 0x00 0x7E gives 6.
			for (int j = 7; j >= 0; j--) {
				if (ByteUtils.getBit(data, j)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * @return the maximun length required on the discretionary data to fit the calculated necessary data
	 */
	private int getMaxDiscretionaryDataRequiredLength(MChipTrackConstructionData trackConstructionData) {
		return countNonZeroBits(trackConstructionData.getPCvc3()) + countNonZeroBits(trackConstructionData.getPUnAtc()) + 1;
	}
}
