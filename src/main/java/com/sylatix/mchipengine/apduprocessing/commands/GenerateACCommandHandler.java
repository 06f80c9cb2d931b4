/*
 * Answers the GENERATE AC command: after checking P1, it stores the CDOL data, lets the assessment
 * choose an advice, and sets the CID and CVR for either an ARQC or an AAC. Both cryptograms are
 * then computed from one DE55 input through the wallet's crypto callback, and the MD one goes into
 * the IAD. With CDA, the CID, the AC and a SHA-1 hash of the PDOL values, the CDOL values and the
 * response TLVs are signed by an RSA CRT operation with the profile's ICC private key. The raw
 * CDOL values kept on the context feed that hash. finishTap then receives the cryptogram kind and
 * a transaction id built from the PAN, the ATC and the AC.
 */
package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.ApduCommandHandlerFactory;
import com.sylatix.mchipengine.apduprocessing.ResponseApdu;
import com.sylatix.mchipengine.apduprocessing.responses.GenerateACResponseApdu;
import com.sylatix.mchipengine.cryptogram.CryptogramGenerationException;
import com.sylatix.mchipengine.cryptogram.CryptogramGenerator;
import com.sylatix.mchipengine.cryptogram.models.IssuerApplicationData;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.emvtags.models.input.TerminalTypeModel;
import com.sylatix.mchipengine.emvtags.models.input.UnpredictableNumberByteModel;
import com.sylatix.mchipengine.emvtags.models.output.ApplicationTransactionCounter;
import com.sylatix.mchipengine.emvtags.models.output.CardVerificationResultsModel;
import com.sylatix.mchipengine.emvtags.models.output.CryptogramInformationData;
import com.sylatix.mchipengine.emvtags.models.output.PosCardholderInteractionInformation;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionIncidentException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.exceptionmanagement.MchipCrtComponentMissingException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.McbpCrypto2D;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Advice;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CryptogramDataType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeyType;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Command handler for GENERATE AC (M/Chip). Returns an ARQC when the terminal asks for one and the
 * final advice is PROCEED, signed with CDA when the terminal asks for it and the AIP offers it;
 * otherwise an AAC made on the random keys context.
 */
public class GenerateACCommandHandler extends CryptogramCommandHandlerBase {

    /**
     * INS byte under which the static block registers this handler with the factory.
     */
    private static final byte GENERATE_AC_COMMAND = (byte) 0xAE;

    // P1 reference control parameter: b8-b7 the cryptogram type, b5 the CDA request
    private static final int P1_CRYPTOGRAM_TYPE_MASK = 0xC0;
    /**
     * With the type mask, P1 0x00 asks for an AAC, 0x40 for a TC and 0x80 for an ARQC, while 0xC0
     * is refused.
     */
    private static final int P1_AAC = 0x00;
    private static final int P1_CDA_REQUESTED = 0x10;
    /**
     * Covers bits 0x20 and 0x08 to 0x01 and leaves 0x10 free for CDA, so P1 0x90 passes as an ARQC
     * with CDA while 0x88 is refused.
     */
    private static final int P1_RFU_BITS = 0x2F;

    /**
     * Length of the random ICC dynamic number, which is also written as the first byte of the ICC
     * dynamic data.
     */
    private static final int ICC_DYNAMIC_NUMBER_LENGTH = 8;

    static {
        // Runs once when the class is loaded, and from then on the factory maps 0xAE to this
        // handler.
        ApduCommandHandlerFactory.registerCommand(GENERATE_AC_COMMAND, GenerateACCommandHandler.class);
    }

    public GenerateACCommandHandler() {
        // Only P2 00 is allowed for this command.
        setAllowedP2Byte((byte) 0x00);
    }

    @Override
    protected ResponseApdu executeAfterChecks() throws MChipEngineException {
        // Masking with 0xFF gives P1 as a value from 0 to 255 before the bit tests.
        int p1 = mCommandApdu.getP1() & 0xFF;
        // 11 as cryptogram type and the RFU bits are refused.
        if ((p1 & P1_RFU_BITS) != 0 || (p1 & P1_CRYPTOGRAM_TYPE_MASK) == P1_CRYPTOGRAM_TYPE_MASK) {
            // Thrown before the transaction data is initialised or any CDOL value is stored.
            throw new MChipContactlessTransactionIncidentException(ExtendedReasonCode.WRONG_P1P2_PARAMETERS);
        }

        initTransactionData();
        // Splits the CDOL data field along every requested CDOL into input tag values. The raw
        // field is stored as well, because the CDA transaction data hash needs it exactly as
        // received.
        storeDolValues(mTransactionContext.getAllRequestedCdols(), mCommandApdu.getDataC());
        mTransactionContext.setReceivedCdolValues(mCommandApdu.getDataC());

        // A TC request is answered with an ARQC, as the card decides online only.
        boolean isAacRequested = (p1 & P1_CRYPTOGRAM_TYPE_MASK) == P1_AAC;
        if (isAacRequested) {
            mTransactionContext.indicateTerminalWantsAac();
        } else {
            mTransactionContext.indicateTerminalWantsArqc();
        }

        TerminalTypeModel terminalType = mEmvInputTagManager.getModelOrDefault(TerminalTypeModel.class);
        // An offline-only terminal is rejected before assessment, so no cryptogram is made for it.
        if (terminalType.isTerminalOffline()) {
            throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.TRANSACTION_NOT_ALLOWED_ON_OFFLINE_TERMINAL);
        }

        assess();

        // An ARQC needs both PROCEED and an ARQC or TC request. P1 0x80 with a decline advice, or
        // P1 0x00 with PROCEED, both end with an AAC.
        boolean isArqc = mFinalAdvice == Advice.PROCEED && !isAacRequested;
        CardVerificationResultsModel cardVerificationResults = mEmvOutputTagManager.getCardVerificationResultsModel();
        CryptogramInformationData cryptogramInformationData = mEmvOutputTagManager.getCryptogramInformationData();
        boolean isWithCda = false;

        if (isArqc) {
            cryptogramInformationData.indicateOnlineDecisionSoArqcReturned();
            cardVerificationResults.indicateArqcReturnedInFirstAndAcNotRequestedInSecondGenerateAc();

            // CDA is used only for an ARQC, and only when P1 bit 0x10 is set and the selected
            // AID's AIP offers CDA. An AAC is never signed here.
            isWithCda = (p1 & P1_CDA_REQUESTED) != 0 && mTransactionContext.getSelectedAidData().isCdaSupported();
            if (isWithCda) {
                cardVerificationResults.indicateCombinedDdaAcGenerationReturnedInFirstGenerateAc();
            }

            // The mask comes after the indications, so it may clear them too.
            MChipByteArray cvrMaskAnd = mTransactionContext.getSelectedAidData().getCvrMaskAnd();
            // A null or empty mask leaves the CVR exactly as the indications above set it.
            if (cvrMaskAnd != null && !cvrMaskAnd.isEmpty()) {
                cardVerificationResults.applyMaskAnd(cvrMaskAnd);
            }
        } else {
            cryptogramInformationData.indicateDeclineSoAacReturned();
            cardVerificationResults.indicateAacReturnedInFirstAndAcNotRequestedInSecondGenerateAc();
        }

        // Takes the cryptogram kind to choose the keys context. It returns the ATC used in the
        // response, in the CDA hash and in the transaction id.
        ApplicationTransactionCounter applicationTransactionCounter = setKeysContext(isArqc);

        // Both cryptograms are computed over the same input: the MD one goes into the IAD, the
        // key type one is the application cryptogram. Only DE55 takes the terminal's own values.
        McbpCrypto2D mcbpCrypto2D = mTransactionContext.getMcbpCrypto2D();
        CryptogramGenerator cryptogramGenerator = mTransactionContext.getCryptogramGenerator();
        MChipByteArray applicationCryptogram;
        IssuerApplicationData issuerApplicationData;
        try {
            MChipByteArray cryptogramInput = cryptogramGenerator.buildCryptogramInput(CryptogramDataType.DE55);
            byte[] mdCryptogram = mcbpCrypto2D.computeApplicationCryptogram(cryptogramInput.getBytes(), KeyType.MD);
            byte[] cryptogram = mcbpCrypto2D.computeApplicationCryptogram(cryptogramInput.getBytes(), mKeyType);
            // A null from either computation ends the command with UNEXPECTED_ERROR, so a partial
            // response is never sent.
            if (mdCryptogram == null || cryptogram == null) {
                throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.UNEXPECTED_ERROR,
                        "Error during Cryptogram computation");
            }
            applicationCryptogram = MChipByteArray.of(cryptogram);
            // The CVR bytes read here already hold the indications and the mask set above, so
            // those steps have to come first.
            issuerApplicationData = cryptogramGenerator.buildIssuerApplicationDataForContactless(
                    mContactlessProfileData.getIssuerApplicationData(),
                    cardVerificationResults.getValue().getBytes(),
                    mdCryptogram);
        } catch (CryptogramGenerationException e) {
            mLogger.e(e, "Unable to build the cryptogram");
            // The cause is only logged, and the terminal sees UNEXPECTED_ERROR.
            throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.UNEXPECTED_ERROR);
        }

        PosCardholderInteractionInformation poscii = mEmvOutputTagManager.getPosCardholderInteractionInformation();
        GenerateACResponseApdu response = new GenerateACResponseApdu();
        // With CDA the AC travels only inside the signed data, which takes its place in the
        // response. Without CDA the AC itself is sent.
        if (isWithCda) {
            MChipByteArray signedDynamicApplicationData = buildSignedDynamicApplicationData(
                    cryptogramInformationData, applicationTransactionCounter, applicationCryptogram,
                    issuerApplicationData, poscii);
            response.setWithCda(cryptogramInformationData, applicationTransactionCounter,
                    signedDynamicApplicationData, issuerApplicationData, poscii);
        } else {
            response.setWithoutCda(cryptogramInformationData, applicationTransactionCounter,
                    applicationCryptogram, issuerApplicationData, poscii);
        }

        // The plain AC is used here whether or not the response is signed.
        MChipByteArray transactionId = mTransactionContext.getTransactionIdGenerator().generateForMchip(
                mcbpCrypto2D, mContactlessProfileData.getPan(), applicationTransactionCounter.getValue(), applicationCryptogram);

        // Reached only when every step above succeeded, so finishTap is never called for a failed
        // command.
        finishTap(isArqc, transactionId);
        return response;
    }

    /**
     * Signed Dynamic Application Data for CDA (EMV Book 2, 6.6): format 05, hash algorithm 01
     * (SHA-1), the ICC dynamic data (ICC dynamic number, CID, AC, transaction data hash code), 'BB'
     * padding to the key length, the hash over these and the unpredictable number, and 'BC'; then
     * the RSA private operation with the profile's ICC private key.
     */
    private MChipByteArray buildSignedDynamicApplicationData(CryptogramInformationData cryptogramInformationData,
                                                             ApplicationTransactionCounter applicationTransactionCounter,
                                                             MChipByteArray applicationCryptogram,
                                                             IssuerApplicationData issuerApplicationData,
                                                             PosCardholderInteractionInformation poscii)
            throws MChipContactlessTransactionErrorException {
        try {
            // Transaction data hash code: the PDOL values, the CDOL1 values, then the TLVs of
            // the response in their order, without the SDAD.
            MessageDigest transactionDataDigest = MessageDigest.getInstance("SHA-1");
            // PDOL values are skipped when none were received. The CDOL values were stored by
            // executeAfterChecks before this call.
            MChipByteArray receivedPdolValues = mTransactionContext.getReceivedPdolValues();
            if (receivedPdolValues != null) {
                transactionDataDigest.update(receivedPdolValues.getBytes());
            }
            transactionDataDigest.update(mTransactionContext.getReceivedCdolValues().getBytes());
            // Each response object goes in as its full TLV encoding, tag and length included, in
            // the order it appears in the response.
            transactionDataDigest.update(cryptogramInformationData.toTlv().getBytes().getBytes());
            transactionDataDigest.update(applicationTransactionCounter.toTlv().getBytes().getBytes());
            transactionDataDigest.update(issuerApplicationData.toTlv().getBytes().getBytes());
            if (poscii != null) {
                transactionDataDigest.update(poscii.toTlv().getBytes().getBytes());
            }

            byte[] iccDynamicNumber = new byte[ICC_DYNAMIC_NUMBER_LENGTH];
            // A fresh random number is drawn for each signature, so two signatures over the same
            // data differ.
            new SecureRandom().nextBytes(iccDynamicNumber);

            // The ICC dynamic data is the length 8, the number, the CID value, the AC and the
            // 20-byte hash. With a one-byte CID and an eight-byte AC, it is 38 bytes long.
            MChipByteArray iccDynamicData = MChipByteArray.of((byte) ICC_DYNAMIC_NUMBER_LENGTH)
                    .appendBytes(MChipByteArray.of(iccDynamicNumber))
                    .appendBytes(cryptogramInformationData.getValue())
                    .appendBytes(applicationCryptogram)
                    .appendBytes(MChipByteArray.of(transactionDataDigest.digest()));

            UnpredictableNumberByteModel unpredictableNumber = mEmvInputTagManager.getModelOrDefault(UnpredictableNumberByteModel.class);
            // The unpredictable number enters the signature hash but is not placed in the block
            // itself.
            return signWithIccPrivateKey(iccDynamicData, unpredictableNumber.getRawValue());
        } catch (NoSuchAlgorithmException | InvalidInputException | InvalidLengthException | InvalidTagException e) {
            mLogger.e(e, "Unable to build the signed dynamic application data");
            throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.UNEXPECTED_ERROR);
        } catch (MchipCrtComponentMissingException e) {
            mLogger.e(e, "ICC private key CRT component missing");
            // A missing key component keeps its own reason code instead of becoming
            // UNEXPECTED_ERROR.
            throw new MChipContactlessTransactionErrorException(e.getReasonCode());
        }
    }

    private MChipByteArray signWithIccPrivateKey(MChipByteArray iccDynamicData, MChipByteArray unpredictableNumber)
            throws NoSuchAlgorithmException, MchipCrtComponentMissingException {
        // All five CRT components must be present, and the first missing one throws before any
        // block is built.
        BigInteger p = toBigInteger(mContactlessProfileData.getIccPrivateKeyP());
        BigInteger q = toBigInteger(mContactlessProfileData.getIccPrivateKeyQ());
        BigInteger dp = toBigInteger(mContactlessProfileData.getIccPrivateKeyDp());
        BigInteger dq = toBigInteger(mContactlessProfileData.getIccPrivateKeyDq());
        BigInteger u = toBigInteger(mContactlessProfileData.getIccPrivateKeyU());

        // Rounds the bit length of p times q up to whole bytes; a 1024-bit modulus gives 128.
        int modulusLength = (p.multiply(q).bitLength() + 7) / 8;
        int dynamicDataLength = iccDynamicData.getLength();

        // 6A | 05 | 01 | Ldd | ICC dynamic data | BB... | hash (20) | BC
        byte[] block = new byte[modulusLength];
        block[0] = (byte) 0x6A;
        block[1] = (byte) 0x05;
        block[2] = (byte) 0x01;
        block[3] = (byte) dynamicDataLength;
        System.arraycopy(iccDynamicData.getBytes(), 0, block, 4, dynamicDataLength);
        // With 128 bytes and 38 bytes of dynamic data, the data fills indexes 4 to 41 and 'BB'
        // fills 42 to 106. The hash then takes 107 to 126, and 'BC' sits at 127.
        Arrays.fill(block, 4 + dynamicDataLength, modulusLength - 21, (byte) 0xBB);

        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // Hashes from the format byte up to the last padding byte, indexes 1 to 106 for a 128-byte
        // key. The leading 6A, the hash slot and the final BC are left out.
        digest.update(block, 1, modulusLength - 22);
        digest.update(unpredictableNumber.getBytes());
        System.arraycopy(digest.digest(), 0, block, modulusLength - 21, 20);
        block[modulusLength - 1] = (byte) 0xBC;

        // RSA private operation over the CRT components (u = q^-1 mod p)
        BigInteger message = new BigInteger(1, block);
        // m1 and m2 are the signature modulo p and modulo q, computed with the smaller exponents
        // dp and dq.
        BigInteger m1 = message.modPow(dp, p);
        BigInteger m2 = message.modPow(dq, q);
        // BigInteger.mod returns a value from 0 to p-1 even when m1 is smaller than m2, so h is
        // non-negative for the recombination.
        BigInteger h = u.multiply(m1.subtract(m2)).mod(p);
        byte[] signature = m2.add(h.multiply(q)).toByteArray();

        // BigInteger may add a sign byte or drop leading zeros; the result is the key length.
        byte[] signedDynamicApplicationData = new byte[modulusLength];
        // A 129-byte result that carries a sign byte loses that first byte. A 127-byte result is
        // copied from index 1, leaving a zero at index 0.
        int copyLength = Math.min(signature.length, modulusLength);
        System.arraycopy(signature, signature.length - copyLength, signedDynamicApplicationData,
                modulusLength - copyLength, copyLength);
        return MChipByteArray.of(signedDynamicApplicationData);
    }

    private static BigInteger toBigInteger(MChipByteArray crtComponent) throws MchipCrtComponentMissingException {
        if (crtComponent == null || crtComponent.isEmpty()) {
            throw new MchipCrtComponentMissingException();
        }
        // Signum 1 reads the bytes as unsigned, so a component whose first byte is 0x80 or more
        // stays positive.
        return new BigInteger(1, crtComponent.getBytes());
    }
}
