package com.sylatix.mchipengine.transactionmanagement;

import android.util.Base64;

import com.sylatix.mchipengine.cardprofile.CardProfile;
import com.sylatix.mchipengine.cardprofile.MChipRecord;
import com.sylatix.mchipengine.cardprofile.MChipTrackConstructionData;
import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionIncidentException;
import com.sylatix.mchipengine.transactionmanagement.models.DynamicTrackData;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.McbpCrypto2D;

import java.util.LinkedHashMap;

/**
 * Builds transaction identifiers from SHA-256 digests. Every generator returns
 * MChipByteArray.get(0) instead of throwing, both when identifiers are not required and when any
 * step fails, so callers must handle that result.
 */
public class TransactionIdGenerator {
    private static final String TRACK2_DATA_TAG = "9F6B";
    private static final String TRACK1_DATA_TAG = "56";

    private boolean mTransactionIdRequired;
    private MChipLogger mLogger = MChipLoggerInstance.getInstance();

    public TransactionIdGenerator(boolean transactionIdRequired) {
        mTransactionIdRequired = transactionIdRequired;
    }

    /**
     Generates a 32-byte (256-bit) transaction identifier for a magstripe transaction
     @param cardProfile
     @param mcbpCrypto2D
     @param track1ConstructionData
     @param track2ConstructionData
     @param cvc3
     @param atc
     @param unpredictableNumber
     @param isCdCvmPerformed
     */
    public MChipByteArray generateForMagstripe(CardProfile cardProfile,
                                               McbpCrypto2D mcbpCrypto2D,
                                               MChipTrackConstructionData track1ConstructionData,
                                               MChipTrackConstructionData track2ConstructionData,
                                               MChipByteArray cvc3,
                                               MChipByteArray atc,
                                               MChipByteArray unpredictableNumber,
                                               boolean isCdCvmPerformed) {
        if (!mTransactionIdRequired) {
            return MChipByteArray.get(0);
        }
        MChipByteArray profileTrack1Data;
        MChipByteArray profileTrack2Data;
        byte[] track1ConstructedData;
        byte[] track2ConstructedData;

        try {
            // Track data comes from profile record (1, 1): tag 56 holds track 1 and tag 9F6B holds
            // track 2. A missing record or tag gives the empty identifier.
            MChipRecord profileRecord1 = cardProfile.getContactlessData().getRecord((byte)1, (byte)1);
            LinkedHashMap<MChipByteArray, TlvObject> recordContent = profileRecord1.getProfileRecordTags();
            profileTrack1Data = recordContent.get(MChipByteArray.of(TRACK1_DATA_TAG)).getValue();
            profileTrack2Data = recordContent.get(MChipByteArray.of(TRACK2_DATA_TAG)).getValue();
        } catch (MChipContactlessTransactionIncidentException | NullPointerException e) {
            mLogger.e("Error in reading profile track data during transaction id generation.");
            return MChipByteArray.get(0);
        }

        try {
            DynamicTrackData dynamicTrackData = new DynamicTrackData(profileTrack1Data,
                    track1ConstructionData,
                    profileTrack2Data,
                    track2ConstructionData,
                    cvc3,
                    atc,
                    unpredictableNumber,
                    isCdCvmPerformed
            );
            // Any RuntimeException while building either track gives the MChipByteArray.get(0)
            // result, not a partial identifier.
            track1ConstructedData = dynamicTrackData.buildTrack1Data().getBytes();
            track2ConstructedData = dynamicTrackData.buildTrack2Data().getBytes();
        } catch (RuntimeException e) {
            mLogger.e("Error in calculating track construction data during transaction id generation.");
            return MChipByteArray.get(0);
        }

        // Each half of the identifier is the last 16 bytes of a SHA-256 digest. For a 32-byte
        // digest that is bytes 16..31. Track 1 fills bytes 0-15 and track 2 fills bytes 16-31, so
        // swapping them changes the identifier.
        byte[] track1DataHash = mcbpCrypto2D.sha256(track1ConstructedData);
        byte[] track2DataHash = mcbpCrypto2D.sha256(track2ConstructedData);
        byte[] transactionIdentifier = new byte[32];
        //16 byte
        System.arraycopy(track1DataHash, track1DataHash.length - 16, transactionIdentifier, 0, 16);
        //16 byte
        System.arraycopy(track2DataHash, track2DataHash.length - 16, transactionIdentifier, 16, 16);
        return MChipByteArray.of(transactionIdentifier);
    }

    /**
     * Generates a 32-byte (256-bit) transaction identifier for an MChip transaction
     * @param mcbpCrypto2D
     * @param pan the PAN
     * @param atc the application transaction counter
     * @param applicationCryptogram the cryptogram associated with the transaction
     */
    public MChipByteArray generateForMchip(McbpCrypto2D mcbpCrypto2D,
                                           MChipByteArray pan,
                                           MChipByteArray atc,
                                           MChipByteArray applicationCryptogram) {
        if (!mTransactionIdRequired) {
            return MChipByteArray.get(0);
        }
        try {
            // Identifier = SHA-256(normalized PAN || ATC || cryptogram). The concatenation order
            // is part of the value.
            byte[] modifiedPan = getModifiedPan(pan);
            MChipByteArray transactionIdentifier = MChipByteArray.of(modifiedPan)
                    .appendBytes(atc).appendBytes(applicationCryptogram);
            return MChipByteArray.of(mcbpCrypto2D.sha256(transactionIdentifier.getBytes()));
        } catch (RuntimeException e) {
            mLogger.e("Exception from crypto during transaction id generation.");
            return MChipByteArray.get(0);
        }
    }

    /**
     * Generates a 32-byte (256-bit) transaction identifier for a DE 55 transaction
     * @param mcbpCrypto2D
     * @param pan the PAN
     * @param atc the application transaction counter
     * @param applicationCryptogram the cryptogram associated with the transaction
     */
    public MChipByteArray generateForDE55(McbpCrypto2D mcbpCrypto2D,
                                          MChipByteArray pan,
                                          MChipByteArray atc,
                                          MChipByteArray applicationCryptogram) {
        // generateForMchip repeats this check. A DE 55 identifier is always equal to the MChip
        // identifier for the same PAN, ATC and cryptogram.
        if (!mTransactionIdRequired) {
            return MChipByteArray.get(0);
        }
        return generateForMchip(mcbpCrypto2D, pan, atc, applicationCryptogram);
    }

    /**
     * Generates a 32-byte (256-bit) transaction identifier for a UCAF transaction
     * @param mcbpCrypto2D
     * @param pan the PAN
     * @param ucaf the Base64-encoded UCAF
     */
    public MChipByteArray generateForUcaf(McbpCrypto2D mcbpCrypto2D,
                                          MChipByteArray pan,
                                          MChipByteArray ucaf) {
        if (!mTransactionIdRequired) {
            return MChipByteArray.get(0);
        }
        try {
            byte[] panByteArray = getModifiedPan(pan);
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is caught
            // below. The hashed UCAF bytes are whatever MChipByteArray.of yields for the hex
            // string of the decoded bytes. Altering this round trip changes the identifier.
            byte[] ucafBase64DecodedBytes = Base64.decode(ucaf.getBytes(), Base64.NO_WRAP);
            String ucafEncodedHex = MChipByteArray.of(ucafBase64DecodedBytes).toHexString();
            byte[] ucafEncoded = MChipByteArray.of(ucafEncodedHex).getBytes();
            // Hash input is the normalized PAN bytes followed by the UCAF bytes.
            byte[] txnIdentifierArray = new byte[panByteArray.length + ucafEncoded.length];
            System.arraycopy(panByteArray, 0, txnIdentifierArray, 0, panByteArray.length);
            System.arraycopy(ucafEncoded, 0, txnIdentifierArray, panByteArray.length, ucafEncoded.length);
            return MChipByteArray.of(mcbpCrypto2D.sha256(txnIdentifierArray));
        } catch (RuntimeException e) {
            mLogger.e("Exception from crypto during transaction id generation.");
            return MChipByteArray.get(0);
        }
    }

    private byte[] getModifiedPan(MChipByteArray inputPan) {
        // if pan length is even and it contains at most one 'F' character, then do not change the pan input;
        // otherwise strip all 'F' characters and pad with a single 'F' to an even length
        String pan = inputPan.toHexString();
        // The split limit of -1 keeps trailing empty strings, so trailing 'F's are counted. Only
        // uppercase 'F' is matched. Example: "541333008901043F" is returned unchanged.
        // "541333008901043FFF" is stripped to 15 digits and padded to "541333008901043F".
        if (pan.length() % 2 == 0 && pan.split("F", -1).length - 1 <= 1) {
            return inputPan.getBytes();
        } else {
            String modifiedPan = pan.replaceAll("F", "");
            if (modifiedPan.length() % 2 != 0) {
                modifiedPan += "F";
            }
            return MChipByteArray.of(modifiedPan).getBytes();
        }
    }
}
