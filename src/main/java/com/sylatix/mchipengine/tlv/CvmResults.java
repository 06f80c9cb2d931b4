/*
 * Reads tag 9F34 as an MChipByteArray: the low six bits of byte zero pick the method and byte two
 * holds the condition. Every query reads value directly, and the builder's instance has a null
 * value, so decode must run before any query. Queries that read byte two need at least three
 * bytes.
 */
package com.sylatix.mchipengine.tlv;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.utils.MChipByteArray;

public class CvmResults extends DataElement<MChipByteArray> {
    private CvmResults() {}

    public static MChipByteArray getTag() {
        return MChipByteArray.of("9F34");
    }

    public static DataElementBuilder<MChipByteArray> getBuilder() {
        return new DataElementBuilder<MChipByteArray>() {
            @Override
            public DataElement<MChipByteArray> create() {
                return new CvmResults();
            }
        };
    }

    @Override
    public final void decode(MChipByteArray rawBytes) throws ChipDataException {
        super.decode(rawBytes);
        setValue(rawBytes);
    }

    public final boolean isOnlinePin() {
        // Masking with 0x3F drops the top two bits; e.g. first byte 0x5F gives 0x1F = 31, and with
        // a third byte of 0 or 2 the result is true.
        return ((value.getBytes()[0] & 0x3F) == 31 || (value.getBytes()[0] & 0x3F) == 63) && (isIssuerConditional() || isNoCondition());
    }

    public final boolean isSignatureRequired() {
        // Codes 1 or 4 count only when the third byte is 2; e.g. 0x41 masks to 1 and passes with
        // condition 2, but fails with condition 0.
        return ((value.getBytes()[0] & 0x3F) == 1 || (value.getBytes()[0] & 0x3F) == 4) && isIssuerConditional();
    }

    private boolean isIssuerConditional() {
        return value.getBytes()[2] == 2;
    }

    public final boolean isNoCondition() {
        return value.getBytes()[2] == 0;
    }

    /**
     * Codes that getCvmMethod returns, numbered from one to seven.
     */
    public static final class CvmMethod {
        public static final int NONE = 1;
        public static final int OFFLINE_PIN = 2;
        public static final int ONLINE_PIN = 3;
        public static final int SIGNATURE = 4;
        public static final int NO_CVM = 5;
        public static final int FAIL = 6;
        public static final int OTHER = 7;

        private static final int[] VALUES = new int[]{
                NONE,
                OFFLINE_PIN,
                ONLINE_PIN,
                SIGNATURE,
                NO_CVM,
                FAIL,
                OTHER
        };
    }

    public final int getCvmMethod() {
        // The masked code is cast to byte for the switch; both 1 and 4 map to OFFLINE_PIN, and any
        // code not listed, such as 3, gives OTHER.
        switch ((byte) (value.getBytes()[0] & 0x3F)) {
            case 0:
                return (CvmMethod.NONE);
            case 1:
                return (CvmMethod.OFFLINE_PIN);
            case 2:
                return (CvmMethod.ONLINE_PIN);
            case 4:
                return (CvmMethod.OFFLINE_PIN);
            case 30:
                return (CvmMethod.SIGNATURE);
            case 31:
                return (CvmMethod.NO_CVM);
            case 63:
                return (CvmMethod.FAIL);
            default:
                return (CvmMethod.OTHER);
        }
    }
}
