package com.sylatix.mchipengine.transactionmanagement.models;

import com.sylatix.mchipengine.assessment.CdCvmResult;
import com.sylatix.mchipengine.cryptogram.models.IssuerApplicationData;
import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.emvtags.models.output.ApplicationTransactionCounter;
import com.sylatix.mchipengine.emvtags.models.output.CryptogramInformationData;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.ArrayList;
import java.util.List;

/**
 * This class permits to create the DE55 (ICC system related data) of a DSRP transaction: the
 * TLVs of the cryptogram, its inputs and the card data, concatenated.
 */
public class De55Cryptogram {
    private static final MChipByteArray APPLICATION_CRYPTOGRAM_TAG = MChipByteArray.of(new byte[]{(byte) 0x9F, 0x26});
    private static final MChipByteArray CVM_RESULTS_TAG = MChipByteArray.of(new byte[]{(byte) 0x9F, 0x34});
    private static final MChipByteArray PAN_TAG = MChipByteArray.of(new byte[]{0x5A});
    private static final MChipByteArray PAN_SEQUENCE_NUMBER_TAG = MChipByteArray.of(new byte[]{0x5F, 0x34});

    /** CVM results (9F34) reported when the CDCVM succeeded. */
    private static final String CVM_RESULTS_CDCVM_SUCCESSFUL = "010002";
    /** CVM results (9F34) reported otherwise: no CVM performed. */
    private static final String CVM_RESULTS_NO_CVM = "3F0002";

    private MChipByteArray mUmdCryptogram;
    private IssuerApplicationData mIssuerApplicationData;
    private ApplicationTransactionCounter mApplicationTransactionCounter;
    private TlvObject mTerminalVerificationResults;
    private CryptogramInformationData mCryptogramInformationData;
    private CdCvmResult mCdCvmResult;
    private TlvObject mUnpredictableNumber;
    private TlvObject mAmountAuthorized;
    private TlvObject mAmountOther;
    private TlvObject mTransactionCurrencyCode;
    private TlvObject mTransactionDate;
    private TlvObject mTransactionType;
    private MChipByteArray mPan;
    private MChipByteArray mPanSequenceNumber;
    private TlvObject mExpirationDate;
    private TlvObject mTerminalCountryCode;
    private TlvObject mApplicationInterchangeProfile;

    /**
     * Basic constructor. The values are kept as given; build() encodes them.
     *
     * @param umdCryptogram                 the application cryptogram (9F26)
     * @param issuerApplicationData         the issuer application data (9F10)
     * @param applicationTransactionCounter the application transaction counter (9F36)
     * @param terminalVerificationResults   the TVR TLV (95)
     * @param cryptogramInformationData     the cryptogram information data (9F27)
     * @param cdCvmResult                   the CDCVM result, which sets the CVM results (9F34)
     * @param unpredictableNumber           the unpredictable number TLV (9F37)
     * @param amountAuthorized              the amount authorized TLV (9F02)
     * @param amountOther                   the amount other TLV (9F03)
     * @param transactionCurrencyCode       the transaction currency code TLV (5F2A)
     * @param transactionDate               the transaction date TLV (9A)
     * @param transactionType               the transaction type TLV (9C)
     * @param pan                           the PAN (5A)
     * @param panSequenceNumber             the PAN sequence number (5F34)
     * @param expirationDate                the application expiration date TLV (5F24)
     * @param terminalCountryCode           the terminal country code TLV (9F1A)
     * @param applicationInterchangeProfile the AIP TLV (82)
     */
    public De55Cryptogram(MChipByteArray umdCryptogram,
                          IssuerApplicationData issuerApplicationData,
                          ApplicationTransactionCounter applicationTransactionCounter,
                          TlvObject terminalVerificationResults,
                          CryptogramInformationData cryptogramInformationData,
                          CdCvmResult cdCvmResult,
                          TlvObject unpredictableNumber,
                          TlvObject amountAuthorized,
                          TlvObject amountOther,
                          TlvObject transactionCurrencyCode,
                          TlvObject transactionDate,
                          TlvObject transactionType,
                          MChipByteArray pan,
                          MChipByteArray panSequenceNumber,
                          TlvObject expirationDate,
                          TlvObject terminalCountryCode,
                          TlvObject applicationInterchangeProfile) {
        mUmdCryptogram = umdCryptogram;
        mIssuerApplicationData = issuerApplicationData;
        mApplicationTransactionCounter = applicationTransactionCounter;
        mTerminalVerificationResults = terminalVerificationResults;
        mCryptogramInformationData = cryptogramInformationData;
        mCdCvmResult = cdCvmResult;
        mUnpredictableNumber = unpredictableNumber;
        mAmountAuthorized = amountAuthorized;
        mAmountOther = amountOther;
        mTransactionCurrencyCode = transactionCurrencyCode;
        mTransactionDate = transactionDate;
        mTransactionType = transactionType;
        mPan = pan;
        mPanSequenceNumber = panSequenceNumber;
        mExpirationDate = expirationDate;
        mTerminalCountryCode = terminalCountryCode;
        mApplicationInterchangeProfile = applicationInterchangeProfile;
    }

    /**
     * Encodes the DE55 TLVs and concatenates them in this order: 9F26, 9F10, 9F36, 95, 9F27,
     * 9F34, 9F37, 9F02, 9F03, 5F2A, 9A, 9C, 5A, 5F34, 5F24, 9F1A, 82. Reordering them changes the
     * DE55 bytes.
     *
     * @return the DE55 data, as raw TLV bytes
     */
    public MChipByteArray build() throws InvalidInputException, InvalidLengthException, InvalidTagException {
        List<MChipByteArray> fields = new ArrayList<>();
        fields.add(new TlvObject(APPLICATION_CRYPTOGRAM_TAG, mUmdCryptogram).getBytes());
        fields.add(mIssuerApplicationData.toTlv().getBytes());
        fields.add(mApplicationTransactionCounter.toTlv().getBytes());
        fields.add(mTerminalVerificationResults.getBytes());
        fields.add(mCryptogramInformationData.toTlv().getBytes());
        // Only a successful CDCVM, or one forced to successful, is reported as performed.
        if (mCdCvmResult == CdCvmResult.CDCVM_SUCCESSFUL
                || mCdCvmResult == CdCvmResult.CDCVM_FORCED_TO_SUCCESSFUL) {
            fields.add(new TlvObject(CVM_RESULTS_TAG, MChipByteArray.of(CVM_RESULTS_CDCVM_SUCCESSFUL)).getBytes());
        } else {
            fields.add(new TlvObject(CVM_RESULTS_TAG, MChipByteArray.of(CVM_RESULTS_NO_CVM)).getBytes());
        }
        fields.add(mUnpredictableNumber.getBytes());
        fields.add(mAmountAuthorized.getBytes());
        fields.add(mAmountOther.getBytes());
        fields.add(mTransactionCurrencyCode.getBytes());
        fields.add(mTransactionDate.getBytes());
        fields.add(mTransactionType.getBytes());
        fields.add(new TlvObject(PAN_TAG, mPan).getBytes());
        fields.add(new TlvObject(PAN_SEQUENCE_NUMBER_TAG, mPanSequenceNumber).getBytes());
        fields.add(mExpirationDate.getBytes());
        fields.add(mTerminalCountryCode.getBytes());
        fields.add(mApplicationInterchangeProfile.getBytes());

        return ByteUtils.mergeAndDeepCopy(fields);
    }
}
