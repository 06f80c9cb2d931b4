package com.sylatix.mchipengine.transactionmanagement.models;

import com.sylatix.mchipengine.cryptogram.CryptogramGenerationException;
import com.sylatix.mchipengine.cryptogram.models.IssuerApplicationData;
import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.models.input.UnpredictableNumberByteModel;
import com.sylatix.mchipengine.emvtags.models.output.ApplicationTransactionCounter;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.UcafVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * This class permit to create an UCAF format
 */
public class UcafCryptogram {
    private MChipByteArray mApplicationPanSequenceNumber;
    private MChipByteArray mUmdCryptogram;
    private MChipByteArray mMdCryptogram;
    private ApplicationTransactionCounter mApplicationTransactionCounter;
    private UnpredictableNumberByteModel mUnpredictableNumber;
    private TlvObject mApplicationInterchangeProfile;
    private IssuerApplicationData mIssuerApplicationData;
    private MChipByteArray mCardVerificationResult;
    private UcafVersion mUcafVersion;

    /**
     * Basic constructor
     *
     * @param applicationPanSequenceNumber    this is an effective value of the application PAN sequence number
     * @param umdCryptogram                   this is an effective value of UMD cryptogram
     * @param mdCryptogram                    this is an effective value of the MD cryptogram
     * @param cardVerificationResult          this is an effective value of the card verification result
     * @param applicationTransactionCounter   this is an effective value of the application transaction counter
     * @param unpredictableNumber             this is an effective value of the unpredictable number
     * @param applicationInterchangeProfile   this is an effective value of the application interchange profile
     * @param issuerApplicationData           this is an effective value of the issuer application data
     * @param ucafVersion                     this is an effective value of the UCAF version
     */
    public UcafCryptogram(MChipByteArray applicationPanSequenceNumber,
                          MChipByteArray umdCryptogram,
                          MChipByteArray mdCryptogram,
                          MChipByteArray cardVerificationResult,
                          ApplicationTransactionCounter applicationTransactionCounter,
                          UnpredictableNumberByteModel unpredictableNumber,
                          TlvObject applicationInterchangeProfile,
                          IssuerApplicationData issuerApplicationData,
                          UcafVersion ucafVersion) {
        mApplicationPanSequenceNumber = applicationPanSequenceNumber;
        mUmdCryptogram = umdCryptogram;
        mMdCryptogram = mdCryptogram;
        mCardVerificationResult = cardVerificationResult;
        mApplicationTransactionCounter = applicationTransactionCounter;
        mUnpredictableNumber = unpredictableNumber;
        mApplicationInterchangeProfile = applicationInterchangeProfile;
        mIssuerApplicationData = issuerApplicationData;
        mUcafVersion = ucafVersion;
    }

    /**
     * This method merge all data into a UCAF format
     * The merged data are, in order:
     * - low 4 bits of the first application PAN sequence number byte
     * - bytes 0 to 4 of the MD cryptogram
     * - bytes 4 to 8 of the UMD cryptogram
     * - application transaction counter
     * - unpredictable number
     * - application interchange profile
     * - IAD key derivation index
     * - IAD cryptogram version number
     * - first card verification result byte (UCAF version V0_PLUS only)
     *
     * @return the merged data, Base64 encoded
     * @throws CryptogramGenerationException this exception is thrown in case it's impossible to create a cryptogram
     * @throws InvalidInputException         this exception is thrown in case any error occur
     */
    public MChipByteArray build() throws CryptogramGenerationException, InvalidInputException {
        // The order in which items are added sets the byte layout of the UCAF value. Reordering
        // them changes the output.
        List<MChipByteArray> items = new ArrayList<>();
        // Keeps only the low 4 bits of the first PAN sequence number byte. For example, 0x21
        // becomes 0x01. The sequence number must hold at least one byte.
        items.add(MChipByteArray.of((byte) (mApplicationPanSequenceNumber.getByte(0) & 0x0F)));
        // The ranges are half-open. This takes MD bytes 0 to 3 and, on the next line, UMD bytes 4
        // to 7, four bytes from each. The MD cryptogram needs at least 4 bytes and the UMD
        // cryptogram at least 8.
        items.add(mMdCryptogram.copyOfRange(0, 4));
        items.add(mUmdCryptogram.copyOfRange(4, 8));
        items.add(mApplicationTransactionCounter.getValue());
        items.add(mUnpredictableNumber.getRawValue());
        items.add(mApplicationInterchangeProfile.getValue());
        items.add(MChipByteArray.of(mIssuerApplicationData.getKeyDerivationIndex()));
        items.add(MChipByteArray.of(mIssuerApplicationData.getCryptogramVersionNumber()));

        // Only V0_PLUS appends the first card verification result byte. Other versions end with
        // the cryptogram version number, so the card verification result is not read at all.
        if (mUcafVersion == UcafVersion.V0_PLUS) {
            items.add(MChipByteArray.of(mCardVerificationResult.getByte(0)));
        }

        MChipByteArray merged = ByteUtils.mergeAndDeepCopy(items);
        // Returns the ASCII bytes of the Base64 text, not the raw merged bytes. Every 3 raw bytes
        // become 4 characters, so 20 raw bytes give 28 bytes of output, including one '=' pad.
        return MChipByteArray.of(merged.toBase64String().getBytes());
    }
}
