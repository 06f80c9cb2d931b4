package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.ApduCommandHandlerFactory;
import com.sylatix.mchipengine.apduprocessing.ResponseApdu;
import com.sylatix.mchipengine.apduprocessing.responses.ComputeCryptographicChecksumResponseApdu;
import com.sylatix.mchipengine.assessment.CdCvmResult;
import com.sylatix.mchipengine.emvtags.exceptions.ModelNotFoundException;
import com.sylatix.mchipengine.emvtags.models.output.ApplicationTransactionCounter;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.WipeUtils;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.McbpCrypto2D;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Advice;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExtendedBool;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeyType;

/**
 * Command handler for COMPUTE CRYPTOGRAPHIC CHECKSUM (magstripe). On PROCEED it returns the CVC3
 * of each track and the crypto ATC, otherwise only the ATC of the random keys context. Both carry
 * POSCII.
 */
public class ComputeCryptographicChecksumCommandHandler extends CryptogramCommandHandlerBase {

    private static final byte COMPUTE_CRYPTOGRAPHIC_CHECKSUM_COMMAND = (byte) 0x2A;

    static {
        ApduCommandHandlerFactory.registerCommand(COMPUTE_CRYPTOGRAPHIC_CHECKSUM_COMMAND,
                ComputeCryptographicChecksumCommandHandler.class);
    }

    public ComputeCryptographicChecksumCommandHandler() {
        setAllowedP1Byte((byte) 0x8E);
        setAllowedP2Byte((byte) 0x80);
    }

    @Override
    protected ResponseApdu executeAfterChecks() throws MChipEngineException {
        initTransactionData();
        // The range, the transaction conditions and the terminal and transaction information
        // read this flag.
        mTransactionContext.setMagstripe(true);
        storeDolValues(mTransactionContext.getAllRequestedUdols(), mCommandApdu.getDataC());

        assess();

        boolean isAuthorized = mFinalAdvice == Advice.PROCEED;
        ApplicationTransactionCounter applicationTransactionCounter = setKeysContext(isAuthorized);

        ComputeCryptographicChecksumResponseApdu response = new ComputeCryptographicChecksumResponseApdu();
        MChipByteArray transactionId;
        if (isAuthorized) {
            MChipByteArray unpredictableNumber;
            try {
                unpredictableNumber = mEmvInputTagManager.getUnpredictableNumberLong().getRawValue();
            } catch (ModelNotFoundException e) {
                throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.MISSING_TERMINAL_DATA_ELEMENT);
            }
            MChipByteArray atc = applicationTransactionCounter.getValue();
            int atcLastTwoDigits = applicationTransactionCounter.toInt() % 100;

            // Each CVC3 is made with the key type over its track's ivCVC3, the UN and the ATC, and
            // carries the ATC's last digit. The crypto ATC is made the same way with the MD key
            // over the track 2 input and carries the ATC's tens digit; the terminal puts it into
            // the track data as the ATC.
            MChipByteArray cvc3Track1 = null;
            if (mContactlessProfileData.getIvCvc3Track1() != null) {
                cvc3Track1 = computeCvc3(mContactlessProfileData.getIvCvc3Track1(), unpredictableNumber, atc,
                        mKeyType, atcLastTwoDigits % 10);
            }
            MChipByteArray cvc3Track2 = computeCvc3(mContactlessProfileData.getIvCvc3Track2(), unpredictableNumber, atc,
                    mKeyType, atcLastTwoDigits % 10);
            MChipByteArray cryptoAtc = computeCvc3(mContactlessProfileData.getIvCvc3Track2(), unpredictableNumber, atc,
                    KeyType.MD, atcLastTwoDigits / 10);

            response.set(cvc3Track2, cvc3Track1, cryptoAtc, mEmvOutputTagManager.getPosCardholderInteractionInformation());

            // As the terminal does, the track data shows a CDCVM only when the terminal supports
            // it and POSCII reports it successful.
            boolean isCdCvmPerformed = mTerminalInformation.isCdCvmSupported() == ExtendedBool.YES
                    && (mCdCvmResult == CdCvmResult.CDCVM_SUCCESSFUL
                    || mCdCvmResult == CdCvmResult.CDCVM_FORCED_TO_SUCCESSFUL);
            transactionId = mTransactionContext.getTransactionIdGenerator().generateForMagstripe(
                    mTransactionContext.getCardProfile(),
                    mTransactionContext.getMcbpCrypto2D(),
                    mContactlessProfileData.getTrack1ConstructionData(),
                    mContactlessProfileData.getTrack2ConstructionData(),
                    cvc3Track2,
                    cryptoAtc,
                    unpredictableNumber,
                    isCdCvmPerformed);
        } else {
            response.set(applicationTransactionCounter.getValue(), mEmvOutputTagManager.getPosCardholderInteractionInformation());
            // No CVC3 is made, so there is nothing to derive an identifier from.
            transactionId = MChipByteArray.get(0);
        }

        finishTap(isAuthorized, transactionId);
        return response;
    }

    /**
     * Two bytes holding, as a number, three decimal digits of the checksum over ivCVC3 | UN | ATC
     * (read from its bytes 6 and 7) plus the given ATC digit as the thousands digit.
     */
    private MChipByteArray computeCvc3(MChipByteArray ivCvc3, MChipByteArray unpredictableNumber, MChipByteArray atc,
                                       KeyType keyType, int atcDigit) throws MChipContactlessTransactionErrorException {
        McbpCrypto2D mcbpCrypto2D = mTransactionContext.getMcbpCrypto2D();
        byte[] input = MChipByteArray.of(ivCvc3).appendBytes(unpredictableNumber).appendBytes(atc).getBytes();
        byte[] checksum = mcbpCrypto2D.computeCvc3(input, keyType);
        if (checksum == null) {
            throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.UNEXPECTED_ERROR,
                    "Error during CVC3 computation");
        }

        int value = (((checksum[6] & 0xFF) << 8) | (checksum[7] & 0xFF)) % 1000 + atcDigit * 1000;
        WipeUtils.wipe(checksum);
        return MChipByteArray.of(new byte[]{(byte) (value >> 8), (byte) value});
    }
}
