/*
 * Handles the Select command (instruction 0xA4) by matching the requested name against the fixed
 * PPSE name and the profile's primary and alternate AIDs. executeAfterChecks first resets the
 * engine to NOT_SELECTED, classifies the name with determineAid, records on the extended
 * information manager whether the alternate AID was chosen, and then builds the reply: the
 * profile's PPSE FCI for PPSE, the DF name plus FCI proprietary template of the chosen AID for an
 * application, or a FILE_NOT_FOUND incident for anything else. Only a matched AID moves the engine
 * to SELECTED.
 */
package com.sylatix.mchipengine.apduprocessing.commands;

import com.sylatix.mchipengine.apduprocessing.ApduCommandHandlerFactory;
import com.sylatix.mchipengine.apduprocessing.ResponseApdu;
import com.sylatix.mchipengine.apduprocessing.responses.SelectResponseApdu;
import com.sylatix.mchipengine.cardprofile.AidSpecificContactlessPaymentData;
import com.sylatix.mchipengine.cardprofile.CardProfile;
import com.sylatix.mchipengine.cardprofile.ContactlessProfileData;
import com.sylatix.mchipengine.cardprofile.ProfileCapabilities;
import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionIncidentException;
import com.sylatix.mchipengine.extendedtransactioninformation.ContactlessExtendedInformationManager;
import com.sylatix.mchipengine.transactionmanagement.engine.ContactlessTransactionEngine;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.LinkedHashMap;

public class SelectCommandHandler extends ApduCommandHandlerBase<SelectCommandApdu> {

    // Select command value
    private static final byte SELECT_COMMAND = (byte) 0xA4;

    /**
     * Outcome of determineAid; UNKNOWN covers an empty name, an unmatched name and a matched AID
     * whose profile data is not flagged valid.
     */
    private enum AidType {
        PRIMARY_AID,
        ALTERNATE_AID,
        PPSE_AID,
        UNKNOWN
    }

    // PPSE AID
    private static final MChipByteArray PPSE_AID = MChipByteArray.of("325041592E5359532E4444463031");

    static {
        // Runs when the class is loaded, mapping instruction byte 0xA4 to this handler in the
        // factory.
        ApduCommandHandlerFactory.registerCommand(SELECT_COMMAND, SelectCommandHandler.class);
    }

    public SelectCommandHandler() {
        // set command specific data
        setAllowedClassByte((byte) 0x00);
        setAllowedP1Byte((byte) 0x04);
        setAllowedP2Byte((byte) 0x00);
        // Lc must lie between 5 and 16 bytes, and only P1 0x04 with P2 0x00 is accepted.
        setAllowedLcByteRange((byte) 0x05, (byte) 0x10);
        setAllowedLeByte((byte) 0x00);
        setAllowedStates(null);
    }

    @Override
    protected SelectCommandApdu createCommand(byte[] apdu) throws MChipContactlessTransactionErrorException {
        return new SelectCommandApdu(apdu);
    }

    @Override
    protected ResponseApdu executeAfterChecks() throws MChipContactlessTransactionIncidentException {
        // get primary and alternate aids from profile
        CardProfile cardProfile = mCommandContext.getTransactionContext().getCardProfile();

        ContactlessProfileData contactlessData = cardProfile.getContactlessData();

        AidSpecificContactlessPaymentData primaryAidData = contactlessData.getPrimaryAidData();
        // The alternate AID data may be absent; a null AID is then passed on, which determineAid
        // skips.
        AidSpecificContactlessPaymentData alternateAidData = contactlessData.getAlternateAidData();

        // update transaction engine state
        ContactlessTransactionEngine contactlessTransactionEngine = mCommandContext.getContactlessTransactionEngine();
        // The engine drops to NOT_SELECTED before classification, so a failed or PPSE select
        // leaves no earlier application selected.
        contactlessTransactionEngine.setCurrentState(ContactlessTransactionEngine.State.NOT_SELECTED);

        // determine AID
        AidType aidType = determineAid(mCommandApdu.getFileName(),
                primaryAidData.getAid(),
                (alternateAidData != null ? alternateAidData.getAid() : null),
                cardProfile);
        mLogger.d("AidType=%s", aidType.toString());

        // Record whether the alternate AID was selected
        ContactlessExtendedInformationManager extendedInformationManager =
                (ContactlessExtendedInformationManager) mCommandContext.getTransactionContext().getExtendedInformationManager();
        // The flag is written on every select, so a later select of the primary AID or PPSE clears
        // an earlier alternate choice.
        if (aidType == AidType.ALTERNATE_AID) {
            extendedInformationManager.setIsAlternateAidSelected(true);
        } else {
            extendedInformationManager.setIsAlternateAidSelected(false);
        }

        // build response
        ResponseApdu response;

        switch (aidType) {

            case PPSE_AID:
                contactlessTransactionEngine.setCurrentState(ContactlessTransactionEngine.State.NOT_SELECTED);
                response = buildPpseResponse(contactlessData);
                break;
            case PRIMARY_AID:
                response = buildAidResponse(contactlessData.getPrimaryAidData());
                // SELECTED is set only after the response is built; Read Record requires this
                // state (or INITIATED) before it runs.
                contactlessTransactionEngine.setCurrentState(ContactlessTransactionEngine.State.SELECTED);
                break;
            case ALTERNATE_AID:
                response = buildAidResponse(contactlessData.getAlternateAidData());
                contactlessTransactionEngine.setCurrentState(ContactlessTransactionEngine.State.SELECTED);
                break;
            default:
                contactlessTransactionEngine.setCurrentState(ContactlessTransactionEngine.State.NOT_SELECTED);
                // Reached for UNKNOWN; the incident is thrown with the engine left at
                // NOT_SELECTED.
                throw new MChipContactlessTransactionIncidentException(ExtendedReasonCode.FILE_NOT_FOUND);
        }

        return response;
    }

    private ResponseApdu buildPpseResponse(ContactlessProfileData contactlessData) {
        SelectResponseApdu selectResponseApdu = new SelectResponseApdu();
        mLogger.d("profile PPSE FCI=%s", contactlessData.getPpseFci());
        // The PPSE reply is the profile's stored PPSE FCI as a whole.
        selectResponseApdu.set(contactlessData.getPpseFci());
        return selectResponseApdu;
    }

    private ResponseApdu buildAidResponse(AidSpecificContactlessPaymentData aidSpecificContactlessPaymentData) {
        SelectResponseApdu selectResponseApdu = new SelectResponseApdu();
        mLogger.d("profile AID Payment FCI=%s", aidSpecificContactlessPaymentData.getPaymentFci());

        // Only the DF name and the inner FCI proprietary template map are taken from the AID's
        // payment FCI; the map is a LinkedHashMap, so its iteration follows insertion order.
        MChipByteArray dfName = aidSpecificContactlessPaymentData.getPaymentFci().getDfName();
        LinkedHashMap<MChipByteArray, TlvObject> innerFciProprietaryTemplateMap = aidSpecificContactlessPaymentData.getPaymentFci().getInnerFciProprietaryTemplateMap();

        selectResponseApdu.set(dfName, innerFciProprietaryTemplateMap);
        return selectResponseApdu;
    }

    /**
     * Method to determine if given AID equals primary AID, equals alternate AID or equals PPSE AID.
     *
     * @param fileName      selected file name
     * @param mPrimaryAid   primary aid
     * @param mAlternateAid alternate aid
     * @param cardProfile   card profile
     * @return result of enum AidType that indicates if AID is equal to one of the primary, alternate or PPSE Aid
     */
    private AidType determineAid(MChipByteArray fileName, MChipByteArray mPrimaryAid, MChipByteArray mAlternateAid, CardProfile cardProfile) {
        // An empty data field never matches anything.
        if (fileName.isEmpty()) {
            return AidType.UNKNOWN;
        }

        // PPSE is tested before the AIDs, so it wins even if a profile AID held the same bytes.
        if (fileName.isEqual(PPSE_AID)) {
            return AidType.PPSE_AID;
        }

        ProfileCapabilities capabilities = cardProfile.getCapabilities();
        // A primary match counts only when primary AID data or magstripe data is flagged valid;
        // with both flags false the name falls through to the alternate check and, failing that,
        // to UNKNOWN.
        if (mPrimaryAid != null && !mPrimaryAid.isEmpty() && fileName.isEqual(mPrimaryAid)) {
            // If valid data of either PRIMARY AID or MAGSTRIPE data exists
            if (capabilities.isPrimaryAidDataValid() || capabilities.isMagstripeDataValid()) {
                return AidType.PRIMARY_AID;
            }
        }

        // The alternate AID needs its own valid flag; magstripe validity does not count here.
        if (mAlternateAid != null && !mAlternateAid.isEmpty() && fileName.isEqual(mAlternateAid)
                && capabilities.isAlternateAidDataValid()) {
            return AidType.ALTERNATE_AID;
        }

        return AidType.UNKNOWN;
    }
}
