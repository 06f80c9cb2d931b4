package com.sylatix.mchipengine.session;

import android.util.Base64;

import com.sylatix.mchipengine.cardprofile.CardProfile;
import com.sylatix.mchipengine.cardprofile.MChipTrackConstructionData;
import com.sylatix.mchipengine.data.DataElement;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionIncidentException;
import com.sylatix.mchipengine.transactiondata.DynamicDataMasker;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.McbpCrypto2D;

import java.util.LinkedHashMap;

/**
 * Utility for computing session digests and related SHA-256 hashes.
 */
public final class DigestCalculator {

    /**
     * Whether digest computation is enabled.
     */
    public boolean enabled;

    /**
     * The logger used for diagnostic output.
     */
    private MChipLogger logger;

    /**
     * Creates a digest calculator with the specified enabled state.
     * @param digestEnabled <code>true</code> to enable digest computation
     */
    public DigestCalculator(final boolean digestEnabled) {
        this.logger = MChipLoggerInstance.getInstance();
        this.enabled = digestEnabled;
    }

    /**
     * Computes a digest from the masked values of tags '56' and '9F6B': the last 16 bytes of the
     * SHA-256 hash of each masked value, concatenated together.
     * @param profile the profile providing the tag values
     * @param crypto the crypto callback providing SHA-256
     * @param track1ConstructionData first card data source passed to the masker
     * @param track2ConstructionData second card data source passed to the masker
     * @param transactionData first data input passed to the masker
     * @param cardData second data input passed to the masker
     * @param unpredictableNumber third data input passed to the masker
     * @param dynamicData flag passed to the masker
     * @return the computed digest, or an empty array if digest computation is disabled or on error
     */
    public MChipByteArray computeSessionDigest(final CardProfile profile,
                                         final McbpCrypto2D crypto,
                                         final MChipTrackConstructionData track1ConstructionData,
                                         final MChipTrackConstructionData track2ConstructionData,
                                         final MChipByteArray transactionData,
                                         final MChipByteArray cardData,
                                         final MChipByteArray unpredictableNumber,
                                         final boolean dynamicData) {

        // When disabled, a zero-length array is returned before the profile is read. Callers must
        // read an empty result as "no digest".
        if (!this.enabled) {
            return MChipByteArray.get(0);
        }

        MChipByteArray templateAStr;
        MChipByteArray templateCStr;
        DataElement dataElementA;
        DataElement dataElementC;

        // Fetch the tag values from the profile configuration
        try {
            // Only a missing record is turned into an empty result here. Anything else thrown
            // while reading the tags propagates.
            LinkedHashMap records = DataElement.of(profile.getContactlessData().getRecord(
                (byte) 1, (byte) 1).getProfileRecordTags());
            dataElementA = (DataElement) records.get(MChipByteArray.of("56"));
            templateAStr = dataElementA.value;
            dataElementC = (DataElement) records.get(MChipByteArray.of("9F6B"));
            templateCStr = dataElementC.value;
        } catch (MChipContactlessTransactionIncidentException e) {
            return MChipByteArray.get(0);
        }
        byte[] templateDataA, templateDataC;
        try {
            // Any RuntimeException from here to the end of masking yields an empty result.
            DynamicDataMasker maskerA = new DynamicDataMasker(templateAStr, track1ConstructionData,
                            templateCStr, track2ConstructionData, transactionData,
                            cardData, unpredictableNumber, dynamicData);
            // Mask dynamic data element A
            int index = (new String(
                maskerA.track1Data.toUtf8String())
                    .lastIndexOf('^')) + 8;
            // The kept prefix runs through the last '^' plus the 7 characters after it. For
            // example, a '^' at index 20 gives index 28, keeping characters 0 to 27. If there is
            // no '^', the index is -1 + 8 = 7.
            MChipByteArray partA = MChipByteArray.of((new String(
                maskerA.track1Data.toUtf8String()).substring(0,
                    index)).getBytes());
            // This recomputes the same index as above, so modA is exactly the text after partA.
            index = (new String((maskerA.track1Data.toUtf8String()))
                    .lastIndexOf('^')) + 8;
            MChipByteArray modA = MChipByteArray.of((new String(
                maskerA.track1Data.toUtf8String()).substring(index))
                    .getBytes());

            // Only the tail is masked with track1ConstructionData. The unmasked prefix is put back in front of
            // it unchanged.
            MChipByteArray maskedA = maskerA.applyMask(
                maskerA.track1ConstructionData, modA);
            templateDataA = MChipByteArray
                    .of((MChipByteArray.of(partA).appendBytes(maskedA)
                            .toUtf8String()).getBytes())
                    .getBytes();
            //Mask dynamic data element C
            index = (new String(
                maskerA.track2Data.toHexString())
                    .indexOf('D')) + 8;
            // Element C is handled in hex form. The prefix runs through the first 'D' plus 7 hex
            // digits; for example, a 'D' at index 16 gives index 24. Every 'F' is stripped from
            // the tail before masking.
            String str = new String(
                maskerA.track2Data.toHexString()).substring(index);
            modA = MChipByteArray.of(
                    (str.replaceAll("F", "")).getBytes());
            index = (new String(
                maskerA.track2Data.toHexString())
                    .indexOf('D')) + 8;
            maskedA = MChipByteArray.of(
                MChipByteArray.of((new String(maskerA.track2Data.toHexString())
                    .substring(0,
                        index)).getBytes()));
            maskedA.appendBytes(maskerA.applyMask(maskerA.track2ConstructionData,
                modA));
            // The result is padded with a trailing 'F' to an even length, so that hex digits pair
            // into bytes. For example, 37 characters become 38.
            if (maskedA.getLength() % 2 != 0) {
                maskedA = MChipByteArray.of(
                    maskedA.toUtf8String() + "F");
            } else {
                maskedA = MChipByteArray.of(
                    maskedA.toUtf8String());
            }
            templateDataC = maskedA.getBytes();
        } catch (RuntimeException ignored) {
            return MChipByteArray.get(0);
        }

        // Use the SHA-256 algorithm to compute a hash of the masked data
        byte[] digestA = crypto.sha256(templateDataA);
        byte[] digestC = crypto.sha256(templateDataC);

        // Extract the last 16 bytes from each digest
        byte[] mac = new byte[32];
        // mac bytes 0 to 15 are the last 16 bytes of digestA, and bytes 16 to 31 are the last 16
        // of digestC. For a 32-byte SHA-256 output, both copies start at source offset 16.
        System.arraycopy(digestA,
            digestA.length -
                16,
            mac,
            0,
            16);

        System.arraycopy(digestC,
            digestC.length -
                16,
            mac,
            16,
            16);

        return MChipByteArray.of(mac);
    }

    /**
     * Computes a SHA-256 hash of the concatenation of three byte arrays after normalizing padding.
     * @param crypto the crypto callback providing SHA-256
     * @param pan the first input data (normalized for padding)
     * @param atc the second input data
     * @param cryptogram the third input data
     * @return the SHA-256 hash, or an empty array if digest computation is disabled or on error
     */
    public MChipByteArray hashThreeParts(final McbpCrypto2D crypto,
                                            final MChipByteArray pan,
                                            final MChipByteArray atc,
                                            final MChipByteArray cryptogram) {

        if (!this.enabled) {
            return MChipByteArray.get(0);
        }

        try {
            // Normalization runs first, so padded and unpadded forms of the same digits hash
            // alike.
            byte[] array = normalizeHexPadding(pan);
            MChipByteArray first = MChipByteArray.of(array);
            // appendBytes returns the result, which is reassigned each time. The hashed order is
            // pan, atc, cryptogram; changing it changes the digest.
            first = first.appendBytes(atc);
            first = first.appendBytes(cryptogram);
            byte[] digestA = crypto.sha256(first.getBytes());
            return MChipByteArray.of(digestA);
        } catch (RuntimeException ignored) {
            return MChipByteArray.get(0);
        }
    }

    /**
     * Computes a SHA-256 hash of the first input data (normalized) plus the Base64-decoded second input data.
     * @param crypto the crypto callback providing SHA-256
     * @param pan the first input data (normalized for padding)
     * @param base64Ucaf the second input data (Base64-encoded)
     * @return the SHA-256 hash, or an empty array if digest computation is disabled or on error
     */
    public MChipByteArray hashWithBase64Data(final McbpCrypto2D crypto,
                                             final MChipByteArray pan, final MChipByteArray base64Ucaf) {

        if (!this.enabled) {
            return MChipByteArray.get(0);
        }

        try {
            byte[] array = normalizeHexPadding(pan);
            // Malformed Base64 makes decode throw IllegalArgumentException, which yields an empty
            // result. The decoded bytes are hashed in their hex form.
            byte[] secondArray = MChipByteArray.of(
                    MChipByteArray.of(Base64.decode(base64Ucaf.getBytes(), Base64.NO_WRAP)).toHexString())
                    .getBytes();
            byte[] mergedArray = new byte[array.length + secondArray.length];
            System.arraycopy(array, 0, mergedArray, 0, array.length);
            System.arraycopy(secondArray, 0, mergedArray, array.length, secondArray.length);
            byte[] digestA = crypto.sha256(mergedArray);
            return MChipByteArray.of(digestA);
        } catch (RuntimeException ignored) {
            return MChipByteArray.get(0);
        }
    }

    /**
     * Normalizes hex padding: data of even length with at most one 'F' is returned as is, otherwise
     * all 'F' characters are removed and one 'F' is appended if the length is odd.
     * @param context the input byte array
     * @return normalized byte array
     */
    private static byte[] normalizeHexPadding(final MChipByteArray context) {
        String s = context.toHexString();
        // The -1 limit keeps trailing empty strings, so the split count minus one is the number of
        // 'F' characters, trailing ones included. For example, "12F4" has even length and one 'F',
        // so it is returned unchanged.
        if (s.length() % 2 == 0 && s.split("F", -1).length - 1 <= 1) {
            return context.getBytes();
        }
        // Example: "AF1F3F" has three 'F's and becomes "A13", which is odd, so it ends as "A13F".
        // "1F2F34" becomes "1234" with no padding.
        s = s.replaceAll("F", "");
        if (s.length() % 2 != 0) {
            s = s + "F";
        }
        return MChipByteArray.of(s).getBytes();
    }
}
