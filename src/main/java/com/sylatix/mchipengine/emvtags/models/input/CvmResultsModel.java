package com.sylatix.mchipengine.emvtags.models.input;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.Arrays;

/**
 * The type CvmResultsModel
 */

public class CvmResultsModel extends EmvInputTagModelBase<MChipByteArray> {

    public static final int CVM_RESULTS_BYTE = 0;
    /**
     * The methods below read bytes 0 and 2, so mValue must be non-null and at least 3 bytes long.
     */
    public static final int RESULT_OF_LAST_CVM_PERFORMED_BYTE = 2;

    /**
     * The CVM described by the masked first byte of the CVM Results
     */
    public enum CvmCode {
        FAIL_CVM,
        CDCVM,
        ONLINE_PIN,
        SIGNATURE,
        NO_CVM_REQUIRED,
        NO_CVM_PERFORMED,
        UNEXPECTED_CVM_CODE
    }

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F34");
    }

    /**
     * The default constructor
     */
    private CvmResultsModel() {
    }

    /**
     * Gets a model builder
     *
     * @return CvmResultsModel ModelBuilder
     */
    public static ModelBuilder<MChipByteArray> getBuilder() {
        return new ModelBuilder<MChipByteArray>() {
            @Override
            public EmvInputTagModelBase<MChipByteArray> newInstance() {
                return new CvmResultsModel();
            }
        };
    }

    @Override
    public void setValue(MChipByteArray newValue) throws InvalidInputException {
        super.setValue(newValue);
        super.setProtectedValue(newValue);
    }

    /**
     * Default function of the data model. Used to check if the model is set.
     */
    public boolean isEmpty() {
        // A null value, zero length or all-zero bytes all count as empty.
        if (mValue == null || mValue.getLength() == 0) {
            return true;
        }

        final byte[] zeroes = new byte[mValue.getLength()];
        return Arrays.equals(mValue.getBytes(), zeroes);
    }

    /**
     * @return {@code true} if no CVM will be performed.
     * {@code false} otherwise.
     */
    public final boolean isNoCvmToBePerformed() {
        // Only the low six bits of byte 0 are compared, so the top two bits never change the
        // result. The CVM code must be 0x1F or 0x3F and the last result must be success or
        // unknown.
        return ((mValue.getBytes()[CVM_RESULTS_BYTE] & 0b0011_1111) == 0x1f
                || (mValue.getBytes()[CVM_RESULTS_BYTE] & 0b0011_1111) == 0x3f)
                && (isCvmResultSuccess() || isCvmResultUnknown());
    }

    /**
     * @return {@code true} if CDCVM is required.
     * {@code false} otherwise.
     */
    public final boolean isCdCvmRequired() {
        // Codes 0x01 and 0x04 both count as CDCVM, but only when the last result is success.
        return ((mValue.getBytes()[CVM_RESULTS_BYTE] & 0b0011_1111) == 0x01
                || (mValue.getBytes()[CVM_RESULTS_BYTE] & 0b0011_1111) == 0x04)
                && isCvmResultSuccess();
    }

    /**
     * @return {@code true} if CVM successful.
     * {@code false} otherwise.
     */
    public final boolean isCvmResultSuccess() {
        // The three result checks compare the whole of byte 2, so any value other than 0x00, 0x01
        // or 0x02 makes all three false.
        return mValue.getBytes()[RESULT_OF_LAST_CVM_PERFORMED_BYTE] == 0x02;
    }

    /**
     * @return {@code true} if CVM unknown.
     * {@code false} otherwise.
     */
    public final boolean isCvmResultUnknown() {
        return mValue.getBytes()[RESULT_OF_LAST_CVM_PERFORMED_BYTE] == 0x00;
    }

    /**
     * @return {@code true} if CVM failed.
     * {@code false} otherwise.
     */
    public final boolean isCvmResultFailed() {
        return mValue.getBytes()[RESULT_OF_LAST_CVM_PERFORMED_BYTE] == 0x01;
    }

    /**
     * Get the data of the first byte of the ExtendedCVRule containing the CVM
     * Code and process it to have the CvmCode
     *
     * @return the CvmCode for describing the CvmResults
     */
    public CvmCode getCvmCode() {
        // Only the low six bits are used, e.g. a first byte of 0x5E masks to 0x1E and gives
        // SIGNATURE.
        final byte maskedCvmResultsByte = (byte) (mValue.getBytes()[CVM_RESULTS_BYTE] & 0x3f);
        switch (maskedCvmResultsByte) {
            case 0x00:
                return CvmCode.FAIL_CVM;
            case 0x01:
            case 0x04:
                return CvmCode.CDCVM;
            case 0x02:
                return CvmCode.ONLINE_PIN;
            case 0x1E:
                return CvmCode.SIGNATURE;
            case 0x1F:
                return CvmCode.NO_CVM_REQUIRED;
            case 0x3F:
                return CvmCode.NO_CVM_PERFORMED;
            // Any masked code not listed above maps here, rather than throwing.
            default:
                return CvmCode.UNEXPECTED_CVM_CODE;
        }
    }
}
