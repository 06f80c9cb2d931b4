package com.sylatix.mchipengine.apduprocessing.responses;

import com.sylatix.mchipengine.apduprocessing.ResponseApdu;
import com.sylatix.mchipengine.cryptogram.models.IssuerApplicationData;
import com.sylatix.mchipengine.emvtags.EmvOutputTagManager;
import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.emvtags.models.output.ApplicationTransactionCounter;
import com.sylatix.mchipengine.emvtags.models.output.CryptogramInformationData;
import com.sylatix.mchipengine.emvtags.models.output.PosCardholderInteractionInformation;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

import java.util.ArrayList;
import java.util.List;

/** Model of response for generate application cryptogram command response */
public class GenerateACResponseApdu extends ResponseApdu {


    /**
     * This is the same 0x77 response template used by the other responses in this package.
     */
    private static final MChipByteArray GENERATE_AC_RESPONSE_TAG                       = MChipByteArray.of((byte) 0x77);
    private static final MChipByteArray SIGNED_DYNAMIC_APPLICATION_DATA_SDA_TAG        = MChipByteArray.of(new byte[]{(byte) 0x9F, 0x4B});
    private static final MChipByteArray APPLICATION_CRYPTOGRAM_AC_TAG                  = MChipByteArray.of(new byte[]{(byte) 0x9F, 0x26});

    /**
     * This is passed to setValue as the length limit for the encoded response.
     */
    private static final int                  MAX_LEN                                                = 255;                                // Maximum length of expected response

    private CryptogramInformationData             mCryptogramInformationData;
    private ApplicationTransactionCounter         mApplicationTransactionCounter;
    private MChipByteArray mSignedDynamicApplicationData;
    private MChipByteArray mApplicationCryptogram;

    private IssuerApplicationData                 mIssuerApplicationData;
    private PosCardholderInteractionInformation   mPosCardholderInteractionInformation;

    /**
     * Selects between Signed Dynamic Application Data (9F4B) and Application Cryptogram (9F26) in
     * build. It follows whichever setter ran last and is false until one does.
     */
    private boolean isWithCda = false;

    /**
     * Setter of fields that differ when Combined DDA for AC Generation capability is requested
     * @param cryptogramInformationData The Cryptogram Information Data field
     * @param applicationTransactionCounter The application Transaction Counter Object
     * @param signedDynamicApplicationData The Signed Dynamic Application Data
     * @param issuerApplicationData The Issuer Application Data Object
     * @param posCardholderInteractionInformation The PosCardHolderInteractionInformation Object
     */
    public void setWithCda(final CryptogramInformationData cryptogramInformationData,
                           final ApplicationTransactionCounter applicationTransactionCounter,
                           final MChipByteArray signedDynamicApplicationData,
                           final IssuerApplicationData issuerApplicationData,
                           final PosCardholderInteractionInformation posCardholderInteractionInformation) {
        isWithCda = true;

        mCryptogramInformationData         = cryptogramInformationData;
        mApplicationTransactionCounter     = applicationTransactionCounter;
        mSignedDynamicApplicationData      = signedDynamicApplicationData;
        // The unused alternative is cleared so that toString shows only the field that build will
        // send.
        mApplicationCryptogram             = null;
        mIssuerApplicationData             = issuerApplicationData;
        mPosCardholderInteractionInformation = posCardholderInteractionInformation;
    }

    /**
     * Setter of fields that differ when Combined DDA for AC Generation capability is not requested
     * @param cryptogramInformationData The Cryptogram Information Data field
     * @param applicationTransactionCounter The application Transaction Counter Object
     * @param applicationCryptogram The ApplicationCryptogram
     * @param issuerApplicationData The Issuer Application Data Object
     * @param posCardholderInteractionInformation The PosCardHolderInteractionInformation Object
     */
    public void setWithoutCda(final CryptogramInformationData cryptogramInformationData,
                              final ApplicationTransactionCounter applicationTransactionCounter,
                              final MChipByteArray applicationCryptogram,
                              final IssuerApplicationData issuerApplicationData,
                              final PosCardholderInteractionInformation posCardholderInteractionInformation) {
        isWithCda = false;

        mCryptogramInformationData         = cryptogramInformationData;
        mApplicationTransactionCounter     = applicationTransactionCounter;
        // The SDAD is cleared for the same reason the cryptogram is cleared in setWithCda.
        mSignedDynamicApplicationData      = null;
        mApplicationCryptogram             = applicationCryptogram;
        mIssuerApplicationData             = issuerApplicationData;
        mPosCardholderInteractionInformation = posCardholderInteractionInformation;
    }

    /**
     *  Convert the object to the response APDU
     * @param emvOutputTagManager Instance of {@link com.sylatix.mchipengine.emvtags.EmvOutputTagManager}
     * @throws MChipContactlessTransactionErrorException In case of error.
     */
    @Override
    public void build(EmvOutputTagManager emvOutputTagManager) throws MChipContactlessTransactionErrorException {

        // Build the TLV object from parameters
        try
        {
            // Instantiate internal variables
            List<TlvObject> tlvs = new ArrayList<>();

            // Add object parameters
            tlvs.add(mCryptogramInformationData.toTlv());
            // Template order is fixed: CID, ATC, then SDAD or AC, then IAD, then POSCII if
            // present. CID and ATC are dereferenced without null checks, so setWithCda or
            // setWithoutCda must be called before build.
            tlvs.add(mApplicationTransactionCounter.toTlv());

            // Add Cda/Non Cda Parameters
            if (isWithCda)
                tlvs.add(new TlvObject(SIGNED_DYNAMIC_APPLICATION_DATA_SDA_TAG, mSignedDynamicApplicationData));
            else
                tlvs.add(new TlvObject(APPLICATION_CRYPTOGRAM_AC_TAG, mApplicationCryptogram));

            // The IAD is mandatory here; it is dereferenced with no null check, unlike POSCII
            // below.
            tlvs.add(mIssuerApplicationData.toTlv());

            // POSCII is the only optional element; when it is null the template ends with the IAD.
            if (mPosCardholderInteractionInformation != null)
                tlvs.add(mPosCardholderInteractionInformation.toTlv());

            // Instantiate root TLV object
            final TlvObject rootTlv = new TlvObject(GENERATE_AC_RESPONSE_TAG, tlvs);

            // Set the data with status word 9000
            super.setValue(rootTlv, MAX_LEN, '\u9000');

        }
        catch (InvalidLengthException | InvalidTagException | InvalidInputException e) {
            MChipLoggerInstance.getInstance().e(e, "Cannot parse TLV Object while building GenAC Response");
            // Any failure while encoding a child or the template is logged and rethrown as an
            // UNEXPECTED_ERROR contactless transaction error. The response value is then never
            // set.
            throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.UNEXPECTED_ERROR);
        }

    }

    @Override
    public String toString() {

        final MChipLogger mChipLogger = MChipLoggerInstance.getInstance();

        mChipLogger.d("%s:", getClass().getSimpleName());
        // CID and ATC are read outside the try block below, so only the IAD and POSCII reads are
        // guarded against TLV exceptions.
        mChipLogger.d("[mCryptogramInformationData=%s",
                mCryptogramInformationData != null ? mCryptogramInformationData.getValue().toBinaryString() : "");
        mChipLogger.d("mApplicationTransactionCounter=%s",
                mApplicationTransactionCounter != null ? mApplicationTransactionCounter.getValue().toHexString() : "");
        mChipLogger.d("mSignedDynamicApplicationData=%s",
                mSignedDynamicApplicationData != null ? mSignedDynamicApplicationData.toHexString() : "");
        mChipLogger.d("mApplicationCryptogram=%s",
                mApplicationCryptogram != null ? mApplicationCryptogram.toHexString() : "");
        // If reading the IAD throws, the POSCII line is skipped as well. The closing bracket is
        // still logged after the catch blocks.
        try {
            mChipLogger.d("mIssuerApplicationData=%s",
                    mIssuerApplicationData != null ? mIssuerApplicationData.getValue().toHexString() : "");
            mChipLogger.d("mPoscii=%s",
                    mPosCardholderInteractionInformation != null ? mPosCardholderInteractionInformation.getValue().toBinaryString() : "");

        } catch (InvalidInputException e) { }
        catch (InvalidLengthException e){}
        catch (InvalidTagException e){ }

        mChipLogger.d("]");

        // Logging is the side effect; the returned string is only the class name.
        return "GenerateACResponseApdu";
    }
}
