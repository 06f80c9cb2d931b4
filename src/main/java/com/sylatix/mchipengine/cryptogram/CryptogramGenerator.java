/*
 * Assembles the bytes a cryptogram is computed over and the issuer application data sent with it.
 * buildCryptogramInput reads AIP, ATC and CVR from the output tag manager and checks their
 * lengths. It then concatenates terminal-side values from the input tag manager with them in a
 * fixed order and requires a 39-byte result. The two public issuer-application-data builders
 * differ only in the type of the profile value and share one private routine. That routine
 * overlays the card verification results and a counter block holding the cryptogram prefix onto an
 * 18-byte profile template. Every length or null problem surfaces as
 * CryptogramGenerationException.
 */
package com.sylatix.mchipengine.cryptogram;

import com.sylatix.mchipengine.cryptogram.models.IssuerApplicationData;
import com.sylatix.mchipengine.emvtags.EmvInputTagManager;
import com.sylatix.mchipengine.emvtags.EmvOutputTagManager;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.models.input.AmountOtherModel;
import com.sylatix.mchipengine.emvtags.models.input.AuthorizedAmountModel;
import com.sylatix.mchipengine.emvtags.models.input.TerminalCountryCodeModel;
import com.sylatix.mchipengine.emvtags.models.input.TerminalVerificationResultsModel;
import com.sylatix.mchipengine.emvtags.models.input.TransactionCurrencyCodeModel;
import com.sylatix.mchipengine.emvtags.models.input.TransactionDateModel;
import com.sylatix.mchipengine.emvtags.models.input.TransactionTypeModel;
import com.sylatix.mchipengine.emvtags.models.input.UnpredictableNumberByteModel;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CryptogramDataType;

import java.util.ArrayList;
import java.util.List;

public class CryptogramGenerator {

    private EmvInputTagManager mEmvInputTagManager;
    private EmvOutputTagManager mEmvOutputTagManager;

    public CryptogramGenerator(EmvInputTagManager emvInputTagManager, EmvOutputTagManager emvOutputTagManager) {
        mEmvInputTagManager = emvInputTagManager;
        mEmvOutputTagManager = emvOutputTagManager;
    }

    /**
     * Build the Cryptogram Input with the current transaction data.
     */
    public MChipByteArray buildCryptogramInput(CryptogramDataType cryptogramDataType) throws CryptogramGenerationException {
        final int CRYPTOGRAM_INPUT_LENGTH = 39;
        final int AIP_LENGTH = 2;
        final int ATC_LENGTH = 2;
        final int CVR_LENGTH = 6;

        // These three are read and checked before any input tags are gathered, so a bad length
        // fails before the concatenated buffer is built.
        MChipByteArray aip = mEmvOutputTagManager.getApplicationInterchangeProfile().getValue();
        MChipByteArray atc = mEmvOutputTagManager.getApplicationTransactionCounter().getValue();
        MChipByteArray cvr = mEmvOutputTagManager.getCardVerificationResultsModel().getValue();

        // Validation
        if (aip.getLength() != AIP_LENGTH) {
            throw new CryptogramGenerationException("Application Interchange Profile has incorrect length: " + aip.getLength());
        }
        if (atc.getLength() != ATC_LENGTH) {
            throw new CryptogramGenerationException("Application Transaction Counter has incorrect length: " + atc.getLength());
        }
        if (cvr.getLength() != CVR_LENGTH) {
            throw new CryptogramGenerationException("Card VerificationResults has incorrect length: " + cvr.getLength());
        }

        // The order of additions is the byte layout of the cryptogram input; reordering them
        // changes the result even when the total length still matches.
        List<MChipByteArray> components = new ArrayList<>();
        // For DE55 the seven terminal fields come from the current transaction when present,
        // falling back to defaults. For any other data type they are always the defaults, so only
        // the unpredictable number below can reflect the transaction.
        if (cryptogramDataType == CryptogramDataType.DE55) {
            components.add(mEmvInputTagManager.getModelOrDefault(AuthorizedAmountModel.class).getRawValue());
            components.add(mEmvInputTagManager.getModelOrDefault(AmountOtherModel.class).getRawValue());
            components.add(mEmvInputTagManager.getModelOrDefault(TerminalCountryCodeModel.class).getRawValue());

            components.add(mEmvInputTagManager.getModelOrDefault(TerminalVerificationResultsModel.class).getRawValue());

            components.add(mEmvInputTagManager.getModelOrDefault(TransactionCurrencyCodeModel.class).getRawValue());
            components.add(mEmvInputTagManager.getModelOrDefault(TransactionDateModel.class).getRawValue());
            components.add(mEmvInputTagManager.getModelOrDefault(TransactionTypeModel.class).getRawValue());
        } else {
            components.add(mEmvInputTagManager.getDefault(AuthorizedAmountModel.class).getRawValue());
            components.add(mEmvInputTagManager.getDefault(AmountOtherModel.class).getRawValue());
            components.add(mEmvInputTagManager.getDefault(TerminalCountryCodeModel.class).getRawValue());

            components.add(mEmvInputTagManager.getDefault(TerminalVerificationResultsModel.class).getRawValue());

            components.add(mEmvInputTagManager.getDefault(TransactionCurrencyCodeModel.class).getRawValue());
            components.add(mEmvInputTagManager.getDefault(TransactionDateModel.class).getRawValue());
            components.add(mEmvInputTagManager.getDefault(TransactionTypeModel.class).getRawValue());
        }

        // Sits after the seven terminal fields and before AIP, ATC and CVR in both branches.
        components.add(mEmvInputTagManager.getModelOrDefault(UnpredictableNumberByteModel.class).getRawValue());

        // AIP, ATC, CVR from the output tag manager
        components.add(aip);
        components.add(atc);
        components.add(cvr);

        MChipByteArray cryptogramInput = ByteUtils.mergeAndDeepCopy(components);

        // AIP, ATC and CVR already total 10 bytes, so this check in effect requires the eight
        // input tag values to supply the remaining 29. The merged buffer is wiped before throwing,
        // so a rejected input is not left in memory.
        if (cryptogramInput.getLength() != CRYPTOGRAM_INPUT_LENGTH) {
            cryptogramInput.wipe();
            throw new CryptogramGenerationException("Incomplete Cryptogram Input. Length: "
                    + cryptogramInput.getLength() + ", Expected: " + CRYPTOGRAM_INPUT_LENGTH);
        }

        return cryptogramInput;
    }

    /**
     * Build Issuer Application Data for DSRP.
     */
    public IssuerApplicationData buildIssuerApplicationDataForDsrp(byte[] issuerApplicationDataFromProfile,
                                                                   byte[] cardVerificationResult, byte[] cryptogram)
            throws CryptogramGenerationException {
        // Passes the raw profile bytes straight through; a null is caught by the shared routine's
        // null check.
        return buildIssuerApplicationData(issuerApplicationDataFromProfile, cardVerificationResult, cryptogram);
    }

    /**
     * Build Issuer Application Data for Contactless.
     */
    public IssuerApplicationData buildIssuerApplicationDataForContactless(MChipByteArray issuerApplicationDataFromProfile,
                                                                          byte[] cardVerificationResult, byte[] cryptogram)
            throws CryptogramGenerationException {
        // Unwraps the profile value to bytes before delegating, so the profile argument itself
        // must not be null.
        return buildIssuerApplicationData(issuerApplicationDataFromProfile.getBytes(), cardVerificationResult, cryptogram);
    }

    /**
     * Result layout traced from the offsets: bytes 0-1 and 8-9 stay as in the profile, and bytes
     * 2-7 hold the six CVR bytes. Byte 10 is 0x00, bytes 11-15 are the first five cryptogram
     * bytes, byte 16 is 0x00 and byte 17 is 0xFF.
     */
    private IssuerApplicationData buildIssuerApplicationData(byte[] issuerApplicationDataFromProfile,
                                                             byte[] cardVerificationResult, byte[] cryptogram)
            throws CryptogramGenerationException {
        final int ISSUER_APPLICATION_DATA_LENGTH = 18;
        final int CVR_LENGTH = 6;
        final int OFFSET_CVR = 2;
        final int COUNTER_OFFSET = 10;
        final int CRYPTOGRAM_PREFIX_TO_COPY_LENGTH = 5;

        // Validation
        if (issuerApplicationDataFromProfile == null ||
                cardVerificationResult == null ||
                cryptogram == null) {
            throw new CryptogramGenerationException("Issuer Application Data input is invalid (null)");
        }
        if (issuerApplicationDataFromProfile.length != ISSUER_APPLICATION_DATA_LENGTH) {
            throw new CryptogramGenerationException("Issuer Application Data in Card Profile has incorrect length: " +
                    issuerApplicationDataFromProfile.length);
        }
        if (cardVerificationResult.length != CVR_LENGTH) {
            throw new CryptogramGenerationException("Card Verification Result has incorrect length: " +
                    cardVerificationResult.length);
        }

        // The whole profile array is copied into place before the CVR and counter overwrite their
        // ranges, so the untouched positions keep the profile values.
        MChipByteArray issuerApplicationData = MChipByteArray.of(issuerApplicationDataFromProfile);
        try {
            issuerApplicationData.setBytes(0, issuerApplicationDataFromProfile, 0, ISSUER_APPLICATION_DATA_LENGTH);
            issuerApplicationData.setBytes(OFFSET_CVR, cardVerificationResult);
            // These eight bytes, written at offset 10, end exactly at byte 17, the last position
            // of the 18-byte value.
            MChipByteArray counter = MChipByteArray.of(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xFF});
            // Only the first five cryptogram bytes are used, placed one byte into the block; the
            // cryptogram's own length is not validated above.
            counter.setBytes(1, cryptogram, 0, CRYPTOGRAM_PREFIX_TO_COPY_LENGTH);
            issuerApplicationData.setBytes(COUNTER_OFFSET, counter.getBytes(), 0, counter.getLength());
        } catch (InvalidInputException e) {
            // Any range error from setBytes is rethrown as this module's own exception, keeping
            // the original message.
            throw new CryptogramGenerationException("Issuer Application Data components have incorrect length: " +
                    e.getMessage());
        }

        return new IssuerApplicationData(issuerApplicationData);
    }
}
