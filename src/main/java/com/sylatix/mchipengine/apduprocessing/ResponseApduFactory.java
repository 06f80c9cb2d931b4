package com.sylatix.mchipengine.apduprocessing;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;

/**
 * Factory class to build Response APDUs based on provided status words
 */
public enum ResponseApduFactory {

    /**
     * Notation for Singleton
     */
    INSTANCE;

    /**
     * Builds a Response APDU given a specific status word
     *
     * @param statusWord The desired status word to encode inside the Response APDU
     * @return The Response APDU as a byte array
     */
    public static byte[] of(final char statusWord) {
        // The status word is encoded high byte first, so 0x6A82 becomes {0x6A, 0x82}.
        return charToByteArray(statusWord);
    }

    /**
     * Builds a full Response Apdu given an arbitrary value and a specific status word
     *
     * @param value The desired value to include as part of the Response APDU
     * @param statusWord The desired status word to include as part of the Response APDU
     * @return The Response APDU as a byte array
     * @throws InvalidInputException If the input parameter value is null, or if
     * the status word is null or not a two-bytes long array.
     */
    public static byte[] of(final byte[] value, final byte[] statusWord) throws InvalidInputException {
        // The status word must be exactly two bytes. The value may be empty, which gives a
        // two-byte response holding only the status word.
        if (value == null || statusWord == null || statusWord.length != 2) {
            throw new InvalidInputException("Invalid APDU value or statusWord");
        }

        // Initialize Response APDU
        final int apduLength = value.length + statusWord.length;
        final byte[] apdu = new byte[apduLength];

        // Leave value as is
        final int valueLength = value.length;
        // The value goes first and the status word last. This keeps the status word in the final
        // two bytes, where ResponseApdu.getStatus reads it.
        System.arraycopy(value, 0, apdu, 0, valueLength);

        // Append status word
        System.arraycopy(statusWord, 0, apdu, valueLength, statusWord.length);

        return apdu;
    }

    /**
     * Builds a full Response Apdu given an arbitrary value and a specific status word
     *
     * @param value The desired value to include as part of the Response APDU
     * @param statusWord The desired status word to include as part of the Response APDU
     * @return The Response APDU as a byte array
     * @throws InvalidInputException If the input parameter value is null
     */
    public static byte[] of(final byte[] value, final char statusWord) throws InvalidInputException {
        final byte[] statusWordArray = charToByteArray(statusWord);
        // Delegating means the char form gets the same null check on value as the byte-array form.
        return of(value, statusWordArray);
    }

    /**
     * Get a Response Apdu configured to SW_NOT_ALLOWED
     *
     * @return a Response APDU representing '6900'
     */
    public static ResponseApdu notAllowed() {
        // Each factory method returns a new ResponseApdu, so no instance is shared between
        // callers.
        return new ResponseApdu((char) 0x6900);
    }

    /**
     * Get a Response Apdu configured to SW_WRONG_DATA_LENGTH
     *
     * @return a Response APDU representing '6700'
     */
    public static ResponseApdu wrongDataLength() {
        return new ResponseApdu((char) 0x6700);
    }

    /**
     * Get a Response Apdu configured to SW_PROCESSING_ERROR
     *
     * @return a Response APDU representing '6500'
     */
    public static ResponseApdu processingError() {
        return new ResponseApdu((char) 0x6500);
    }

    /**
     * Get a Response Apdu configured to SW_SECURITY_ERROR
     *
     * @return a Response APDU representing '6600'
     */

    public static ResponseApdu securityError() {
        return new ResponseApdu((char) 0x6600);
    }

    /**
     * Get a Response Apdu configured to SW_EXECUTION_ERROR
     *
     * @return a Response APDU representing '6400'
     */
    public static ResponseApdu executionError() {
        return new ResponseApdu((char)0x6400);
    }

    /**
     * Get a Response Apdu configured to SW_SECURITY_STATUS_NOT_SATISFIED
     *
     * @return a Response APDU representing '6982'
     */
    public static ResponseApdu securityStatusNotSatisfied() {
        return new ResponseApdu((char) 0x6982);
    }

    /**
     * Get a Response Apdu configured to SW_CONDITIONS_OF_USE_NOT_SATISFIED
     *
     * @return a Response APDU representing '6985'
     */
    public static ResponseApdu conditionsOfUseNotSatisfied() {
        return new ResponseApdu((char) 0x6985);
    }

    /**
     * Get a Response Apdu configured to SW_FILE_NOT_FOUND
     *
     * @return a Response APDU representing '6A82'
     */
    public static ResponseApdu fileNotFound() {
        return new ResponseApdu((char) 0x6A82);
    }

    /**
     * Get a Response Apdu configured to SW_RECORD_NOT_FOUND
     *
     * @return a Response APDU representing '6A83'
     */
    public static ResponseApdu recordNotFound() {
        return new ResponseApdu((char) 0x6A83);
    }

    /**
     * Get a Response Apdu configured to SW_COMMAND_INCOMPATIBLE
     *
     * @return a Response APDU representing '6981'
     */
    public static ResponseApdu commandIncompatible() {
        return new ResponseApdu((char) 0x6981);
    }

    /**
     * Get a Response Apdu configured to SW_WRONG_PARAMETER_P1P2
     *
     * @return a Response APDU representing '6A86'
     */
    public static ResponseApdu wrongParameterP1P2() {
        return new ResponseApdu((char) 0x6A86);
    }

    /**
     * Get a Response Apdu configured to instructionCodeNotSupported
     *
     * @return a Response APDU representing '6D00'
     */
    public static ResponseApdu instructionCodeNotSupported() {
        return new ResponseApdu((char) 0x6D00);
    }

    /**
     * Get a Response Apdu configured to classNotSupported
     *
     * @return a Response APDU representing '6E00'
     */
    public static ResponseApdu classNotSupported() {
        return new ResponseApdu((char) 0x6E00);
    }

    /**
     * Get a Response Apdu configured to noPreciseDiagnosis
     *
     * @return a Response APDU representing '6F00'
     */
    public static ResponseApdu noPreciseDiagnosis() {
        return new ResponseApdu((char) 0x6F00);
    }

    /**
     * Get a Response Apdu configured to the specified reason code
     *
     * @param reasonCode reason code
     * @return a Response APDU representing the specified reason code
     */
    public static ResponseApdu forReasonCode(ExtendedReasonCode reasonCode) {
        // A null reasonCode makes this switch throw NullPointerException. Most codes map to 6F00,
        // and only the cases noted below give a more specific status word.
        switch (reasonCode) {
            // Busy-manager, wallet-stop and missing or invalid profile data errors all report
            // 6F00, with no detail about the cause.
            case DSRP_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_PROFILE_DOES_NOT_SUPPORT_DSRP_TRANSACTIONS:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_DRSP_PROFILE_DATA:
                return ResponseApduFactory.noPreciseDiagnosis();
            case TRANSACTION_STOPPED_BY_WALLET:
                return ResponseApduFactory.noPreciseDiagnosis();
            case CONTACTLESS_TRANSACTION_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_NULL_DATA_SUPPLIED:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_CDOL1_DATA:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_UDOL_DATA:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_PROFILE_HAS_INVALID_FCI_DATA:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_EMPTY_CARD_PROFILE_PROVIDED:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_PROFILE_CAPABILITIES:
                return ResponseApduFactory.noPreciseDiagnosis();
            // This is the only profile error that reports 6500 (processing error) rather than
            // 6F00.
            case ERROR_PROFILE_DOES_NOT_SUPPORT_CONTACTLESS_TRANSACTIONS:
                return ResponseApduFactory.processingError();
            case ERROR_MISSING_CONTACTLESS_PROFILE_DATA:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_PRIMARY_AID_DATA_IN_PROFILE:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_ALTERNATE_AID_DATA_IN_PROFILE:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_AID_IN_PROFILE:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_CVR_MASK_IN_PROFILE:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_GPO_RESPONSE_IN_PROFILE:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_PAYMENT_FCI_IN_PROFILE:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_CURRENCY_CODE_IN_PROFILE:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_TRACK_CONSTRUCTION_DATA:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_BADLY_FORMED_TRACK_CONSTRUCTION_DATA:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_ICC_PRIVATE_KEY:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_ISSUER_APPLICATION_DATA:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_PPSE_FCI:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_PIN_IV_CVC3_TRACK2:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_PAN:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_CARD_COUNTRY_CODE_PAN:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_EXPIRATION_DATE:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_TRACK2_EQUIVALENT_DATA:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_AIP:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_PAN_SEQUENCE_NUMBER:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_DECLINE_CONDITIONS:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_CARD_COUNTRY_CODE:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_PAYMENT_ACCOUNT_REFERENCE:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_PROFILE_HAS_INVALID_GPO_DATA:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_RECORD_DATA:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_NULL_COMMON_DATA_SUPPLIED:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_NULL_ALTERNATE_AID_SUPPLIED:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_MISSING_CDOL1_RELATED_LENGTH:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_ISSUER_APPLICATION_DATA_TOO_SHORT:
                return ResponseApduFactory.noPreciseDiagnosis();
            // PROCESSING_ERROR and NO_VALID_CREDENTIALS are the only other codes that give 6500.
            case PROCESSING_ERROR:
                return ResponseApduFactory.processingError();
            case TERMINAL_INACTIVITY_TIMEOUT:
                return ResponseApduFactory.noPreciseDiagnosis();
            // Length problems (WRONG_COMMAND_LENGTH, INVALID_LC_BYTE, INVALID_LE_BYTE and
            // MISSING_TERMINAL_DATA_ELEMENT) all give 6700.
            case WRONG_COMMAND_LENGTH:
                return ResponseApduFactory.wrongDataLength();
            case ERROR_INVALID_APDU_CASE:
                return ResponseApduFactory.noPreciseDiagnosis();
            case INSTRUCTION_CODE_NOT_SUPPORTED:
                return ResponseApduFactory.instructionCodeNotSupported();
            case CLASS_NOT_SUPPORTED:
                return ResponseApduFactory.classNotSupported();
            case WRONG_P1P2_PARAMETERS:
                return ResponseApduFactory.wrongParameterP1P2();
            case INVALID_LC_BYTE:
                return ResponseApduFactory.wrongDataLength();
            case INVALID_LE_BYTE:
                return ResponseApduFactory.wrongDataLength();
            // Both INVALID_APDU_CASE and ERROR_INVALID_APDU_CASE give 6F00, not a length or
            // parameter error.
            case INVALID_APDU_CASE:
                return ResponseApduFactory.noPreciseDiagnosis();
            case FILE_NOT_FOUND:
                return ResponseApduFactory.fileNotFound();
            case CONDITIONS_OF_USE_NOT_SATISFIED:
                return ResponseApduFactory.conditionsOfUseNotSatisfied();
            case ERROR_INPUT_TAG_IS_WRONG_LENGTH:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_OUTPUT_DATA_IS_WRONG_LENGTH:
                return ResponseApduFactory.noPreciseDiagnosis();
            // A missing terminal data element is reported as a wrong data length (6700), not as
            // 6F00.
            case MISSING_TERMINAL_DATA_ELEMENT:
                return ResponseApduFactory.wrongDataLength();
            // A transaction on an offline terminal shares 6985 with
            // CONDITIONS_OF_USE_NOT_SATISFIED.
            case TRANSACTION_NOT_ALLOWED_ON_OFFLINE_TERMINAL:
                return ResponseApduFactory.conditionsOfUseNotSatisfied();
            case MISSING_TRANSACTION_OUTPUT_DATA:
                return ResponseApduFactory.noPreciseDiagnosis();
            case MISSING_TRANSACTION_DATA_MANAGER:
                return ResponseApduFactory.noPreciseDiagnosis();
            // INVALID_RECORD_NO and RECORD_NOT_FOUND both give 6A83, so the terminal cannot tell
            // them apart.
            case INVALID_RECORD_NO:
                return ResponseApduFactory.recordNotFound();
            case RECORD_NOT_FOUND:
                return ResponseApduFactory.recordNotFound();
            case TRANSIT_IS_NOT_SUPPORTED:
                return ResponseApduFactory.noPreciseDiagnosis();
            case TERMINAL_REQUESTED_DECLINE:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ERROR_NULL_PROFILE_SUPPLIED:
                return ResponseApduFactory.noPreciseDiagnosis();
            case ATTEMPT_TO_SET_INVALID_CRYPTOGRAM_TYPE_IN_CVR:
                return ResponseApduFactory.noPreciseDiagnosis();
            // This is the only code that gives 6982 (security status not satisfied).
            case PERSISTENT_TRANSACTION_CONTEXT_NOT_SUPPORTED:
                return ResponseApduFactory.securityStatusNotSatisfied();
            case UNEXPECTED_ERROR:
                return ResponseApduFactory.noPreciseDiagnosis();
            case COMMAND_INCOMPATIBLE:
                return ResponseApduFactory.commandIncompatible();
            case NO_VALID_CREDENTIALS:
                return ResponseApduFactory.processingError();
            // Any code without its own case, including codes added to the enum later, falls back
            // to 6F00.
            default:
                return ResponseApduFactory.noPreciseDiagnosis();
        }
    }

    /**
     * Get a Response Apdu configured to SW_SUCCESS
     *
     * @return a Response APDU representing '9000'
     */
    public static ResponseApdu success() {
        // 9000 is the only success status built here. Every other factory method yields an error
        // status.
        return new ResponseApdu((char) 0x9000);
    }

    /**
     * Helper method to return the byte array equivalent for a specific char
     *
     * @param data the data to convert
     *
     * @return the byte array equivalent
     */
    private static byte[] charToByteArray(final char data) {
        byte[] result = new byte[2];

        // Masking and shifting split the char into two bytes. For 0x6982 this gives result[0]=0x69
        // and result[1]=0x82. The cast keeps the bits of 0x82, although Java reads that byte as
        // -126.
        result[0] = (byte) ((data & 0xFF00) >> 8);
        result[1] = (byte) (data & 0xFF);

        return result;
    }
}
