/*
 * Turns an engine ErrorCode into the error response sent back for a failed command. toStatusWord
 * picks the status word in one switch. Groups of codes share a value through fall-through labels
 * or through shared private builders. Any code left out of the switch ends at the same 6F 00
 * response as the generic group. Each call returns a new ApduResponse built from a single char
 * status, so no response object is reused between commands.
 */
package com.sylatix.mchipengine.apduprocessing;

import com.sylatix.mchipengine.errors.ErrorCode;

/**
 * Maps engine error codes to response APDUs carrying the matching
 * status word.
 */
public final class StatusWordMapper {
    public final static int OK_STATUS = 1;
    private final static int[] STATUS_FLAGS = { OK_STATUS };

    /**
     * Shared by INVALID_LC_BYTE, INVALID_LE_BYTE, MISSING_TERMINAL_DATA_ELEMENT and
     * WRONG_COMMAND_LENGTH, so changing the value here changes the response for all four codes.
     */
    private static ApduResponse wrongLength() {
        return new ApduResponse('\u6700');    
    }

    /**
     * Shared by PROCESSING_ERROR, ERROR_PROFILE_DOES_NOT_SUPPORT_CONTACTLESS_TRANSACTIONS and
     * NO_VALID_CREDENTIALS.
     */
    private static ApduResponse memoryFailure() {
        return new ApduResponse('\u6500');    
    }        

    /**
     * Shared by CONDITIONS_OF_USE_NOT_SATISFIED and TRANSACTION_NOT_ALLOWED_ON_OFFLINE_TERMINAL.
     */
    private static ApduResponse conditionsNotSatisfied() {
        return new ApduResponse('\u6985');    
    }            
    
    /**
     * Shared by RECORD_NOT_FOUND and INVALID_RECORD_NO.
     */
    private static ApduResponse recordNotFound() {
        return new ApduResponse('\u6a83');    
    }    
    
    /**
     * Returned both by the long fall-through group in toStatusWord and by the line after the
     * switch, so it is the result for every code not given its own status word.
     */
    private static ApduResponse unknownError() {
        return new ApduResponse('\u6f00');    
    }        
    /**
     * Mapping of failure errors to status words
     * @param code error code being converted
     * @return response holding the sw1sw2 status word
     */
    public static ApduResponse toStatusWord(final ErrorCode code) {
        // The switch has no default label, so a code matched by no case leaves the switch and
        // reaches the final return. A null code throws NullPointerException here, before any case
        // is tested.
        switch (code) {
            
            // All paths that return 6F 00
            case ATTEMPT_TO_SET_INVALID_CRYPTOGRAM_TYPE_IN_CVR:
            case DSRP_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY:
            case CONTACTLESS_TRANSACTION_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY:
            case ERROR_BADLY_FORMED_TRACK_CONSTRUCTION_DATA:
            case ERROR_EMPTY_CARD_PROFILE_PROVIDED:
            case ERROR_INPUT_TAG_IS_WRONG_LENGTH:
            case ERROR_ISSUER_APPLICATION_DATA_TOO_SHORT:
            case ERROR_MISSING_ALTERNATE_AID_DATA_IN_PROFILE:
            case ERROR_MISSING_AID_IN_PROFILE:
            case ERROR_MISSING_AIP:
            case ERROR_MISSING_CARD_COUNTRY_CODE:
            case ERROR_MISSING_CARD_COUNTRY_CODE_PAN:
            case ERROR_MISSING_CDOL1_DATA:
            case ERROR_MISSING_CDOL1_RELATED_LENGTH:
            case ERROR_MISSING_CONTACTLESS_PROFILE_DATA:
            case ERROR_MISSING_CURRENCY_CODE_IN_PROFILE:
            case ERROR_MISSING_CVR_MASK_IN_PROFILE:
            case ERROR_MISSING_DECLINE_CONDITIONS:
            case ERROR_MISSING_DRSP_PROFILE_DATA:
            case ERROR_MISSING_EXPIRATION_DATE:
            case ERROR_MISSING_GPO_RESPONSE_IN_PROFILE:
            case ERROR_MISSING_ICC_PRIVATE_KEY:
            case ERROR_MISSING_ISSUER_APPLICATION_DATA:
            case ERROR_MISSING_PAN:
            case ERROR_MISSING_PAN_SEQUENCE_NUMBER:
            case ERROR_MISSING_PAYMENT_ACCOUNT_REFERENCE:
            case ERROR_MISSING_PAYMENT_FCI_IN_PROFILE:
            case ERROR_MISSING_PIN_IV_CVC3_TRACK2:
            case ERROR_MISSING_PPSE_FCI:
            case ERROR_MISSING_PROFILE_CAPABILITIES:
            case ERROR_MISSING_PRIMARY_AID_DATA_IN_PROFILE:
            case ERROR_MISSING_RECORD_DATA:
            case ERROR_MISSING_TRACK2_EQUIVALENT_DATA:
            case ERROR_MISSING_TRACK_CONSTRUCTION_DATA:
            case ERROR_MISSING_UDOL_DATA:
            case ERROR_NULL_ALTERNATE_AID_SUPPLIED:
            case ERROR_NULL_COMMON_DATA_SUPPLIED:
            case ERROR_NULL_DATA_SUPPLIED:
            case ERROR_NULL_PROFILE_SUPPLIED:
            case ERROR_OUTPUT_DATA_IS_WRONG_LENGTH:
            
            // Labels on both sides of this blank line form one fall-through group ending at
            // UNEXPECTED_ERROR. A code taken out of this group needs its own case with a return,
            // or it still ends at the 6F 00 response after the switch.
            case ERROR_PROFILE_DOES_NOT_SUPPORT_DSRP_TRANSACTIONS:
            case ERROR_INVALID_APDU_CASE:
            case ERROR_PROFILE_HAS_INVALID_FCI_DATA:
            case ERROR_PROFILE_HAS_INVALID_GPO_DATA:
            case INVALID_APDU_CASE:
            case MISSING_TRANSACTION_DATA_MANAGER:
            case MISSING_TRANSACTION_OUTPUT_DATA:
            case TERMINAL_INACTIVITY_TIMEOUT:
            case TERMINAL_REQUESTED_DECLINE:
            case TRANSACTION_STOPPED_BY_WALLET:
            case TRANSIT_IS_NOT_SUPPORTED:
            case UNEXPECTED_ERROR:
                return unknownError();        
            // From here on each case returns at once, either with an inline char status or through
            // a shared builder, so no code below falls through into the next case.
            case INSTRUCTION_CODE_NOT_SUPPORTED:
                return new ApduResponse('\u6d00');                
            case CLASS_NOT_SUPPORTED:
                return new ApduResponse('\u6e00'); 
            case WRONG_P1P2_PARAMETERS:
                return new ApduResponse('\u6a86');               
            case FILE_NOT_FOUND:
                return new ApduResponse('\u6a82');
            case PERSISTENT_TRANSACTION_CONTEXT_NOT_SUPPORTED:
                return new ApduResponse('\u6982');
            case INVALID_LC_BYTE:
                return wrongLength();
            case INVALID_LE_BYTE:
                return wrongLength();

            case CONDITIONS_OF_USE_NOT_SATISFIED:
                return conditionsNotSatisfied();

            case MISSING_TERMINAL_DATA_ELEMENT:
                return wrongLength();
            case TRANSACTION_NOT_ALLOWED_ON_OFFLINE_TERMINAL:
                return conditionsNotSatisfied();

            case RECORD_NOT_FOUND:
                return recordNotFound();
            case INVALID_RECORD_NO:
                return recordNotFound();

            case PROCESSING_ERROR:
                return memoryFailure();
            case ERROR_PROFILE_DOES_NOT_SUPPORT_CONTACTLESS_TRANSACTIONS:
                return memoryFailure();
            case NO_VALID_CREDENTIALS:
                return memoryFailure();
            case COMMAND_INCOMPATIBLE:
                return new ApduResponse('\u6981');
            case WRONG_COMMAND_LENGTH:
                return wrongLength();
        }

        // any other error maps to 6F 00
       return unknownError();
    }
}
