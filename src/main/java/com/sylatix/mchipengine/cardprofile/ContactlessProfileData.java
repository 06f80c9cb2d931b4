/*
 * Checks the contactless part of the wallet profile in one constructor pass and keeps the checked
 * values for the transaction code to read. The checks run in a fixed order, and the first failure
 * throws MChipProfileException with its reason code, so a profile with several faults reports only
 * the earliest one. The capability flags decide which parts are compulsory: alternate AID data, a
 * CDOL in a record other than the first, magstripe track data with the UDOL of SFI 1 record 1, and
 * all five ICC key parts when either AID supports CDA. Records are kept in profile order and are
 * looked up by record number and SFI.
 */
package com.sylatix.mchipengine.cardprofile;

import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionIncidentException;
import com.sylatix.mchipengine.exceptionmanagement.MChipProfileException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;
import com.sylatix.mchipengine.walletinterface.walletprofile.CommonData;
import com.sylatix.mchipengine.walletinterface.walletprofile.MChipEngineProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The contactless part of the profile: PPSE FCI, primary and alternate AID data, records,
 * magstripe data (track construction data and CVC3 IVs) and the ICC private key for CDA. The
 * alternate AID data, the magstripe data and the key are null when the profile has none.
 */
public class ContactlessProfileData extends ProfileData {

    /**
     * Required by the constructor, so it is never null after construction.
     */
    private MChipByteArray mPpseFci;

    private AidSpecificContactlessPaymentData mPrimaryAidData;

    private AidSpecificContactlessPaymentData mAlternateAidData;

    /**
     * Records are kept in profile order; findRecord returns the first match, so a duplicate SFI
     * and record number pair hides any later ones.
     */
    private List<MChipRecord> mRecords = new ArrayList<>();

    private MChipTrackConstructionData mTrack1ConstructionData;

    private MChipTrackConstructionData mTrack2ConstructionData;

    /**
     * The CVC3 IVs are optional in general, but both are required when the capabilities mark
     * magstripe data valid.
     */
    private MChipByteArray mIvCvc3Track1;

    private MChipByteArray mIvCvc3Track2;

    /**
     * The five ICC private key parts may each be null unless either AID supports CDA, in which
     * case all five must be present.
     */
    private MChipByteArray mIccPrivateKeyP;

    private MChipByteArray mIccPrivateKeyQ;

    private MChipByteArray mIccPrivateKeyDp;

    private MChipByteArray mIccPrivateKeyDq;

    private MChipByteArray mIccPrivateKeyU;

    public ContactlessProfileData(CommonData commonData,
                                  MChipEngineProfile.ContactlessData contactlessData,
                                  ProfileCapabilities capabilities,
                                  List<DolEntry> optionalAdditionalPDolList,
                                  List<DolEntry> optionalAdditionalUDolList) throws MChipProfileException {
        // The common data goes to ProfileData first; the IAD, CDCVM model and host UMD config
        // fields assigned below are inherited from it.
        super(commonData);

        // The IAD is checked before anything else: null gives the missing-IAD code, and fewer than
        // 18 bytes gives the too-short code.
        mIssuerApplicationData = CardProfile.issuerApplicationData(contactlessData.getIssuerApplicationData());
        mCdCvmModel = contactlessData.getCdCvmModel();
        mHostUmdConfig = contactlessData.getHostUmdConfig();
        // Both values are required; if either one is null, the generic missing-contactless-data
        // code is thrown.
        if (mCdCvmModel == null || mHostUmdConfig == null) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_CONTACTLESS_PROFILE_DATA);
        }

        mPpseFci = CardProfile.required(contactlessData.getPpseFci(), ExtendedReasonCode.ERROR_MISSING_PPSE_FCI);

        if (contactlessData.getPrimaryAidData() == null) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_PRIMARY_AID_DATA_IN_PROFILE);
        }
        // The primary and alternate data get different reason codes but the same additional PDOL
        // entries.
        mPrimaryAidData = new AidSpecificContactlessPaymentData(contactlessData.getPrimaryAidData(),
                ExtendedReasonCode.ERROR_MISSING_AID_IN_PROFILE, optionalAdditionalPDolList);

        // Alternate data is optional unless the capabilities mark it valid; when it is present, it
        // is built even if that flag is false.
        if (contactlessData.getAlternateAidData() != null) {
            mAlternateAidData = new AidSpecificContactlessPaymentData(contactlessData.getAlternateAidData(),
                    ExtendedReasonCode.ERROR_NULL_ALTERNATE_AID_SUPPLIED, optionalAdditionalPDolList);
        } else if (capabilities.isAlternateAidDataValid()) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_ALTERNATE_AID_DATA_IN_PROFILE);
        }

        // A null or empty list fails here, and the loop below fails on any null entry with the
        // same code.
        if (contactlessData.getRecords() == null || contactlessData.getRecords().isEmpty()) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_RECORD_DATA);
        }
        // This becomes true once any record other than SFI 1 record 1 carries a CDOL list; a CDOL
        // on the first record does not count.
        boolean hasCdol = false;
        for (MChipEngineProfile.RecordData record : contactlessData.getRecords()) {
            if (record == null) {
                throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_RECORD_DATA);
            }
            MChipRecord mchipRecord = new MChipRecord(record, optionalAdditionalUDolList);
            // READ RECORD takes the CDOL1 from records other than the first
            hasCdol |= !mchipRecord.isFirstRecord() && mchipRecord.getCdolItemsList() != null;
            mRecords.add(mchipRecord);
        }
        // Example: primary data is marked valid, SFI 1 record 1 has a CDOL and SFI 2 record 1 has
        // none, so hasCdol stays false and this throws. The check is skipped when neither AID is
        // marked valid.
        if ((capabilities.isPrimaryAidDataValid() || capabilities.isAlternateAidDataValid()) && !hasCdol) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_CDOL1_DATA);
        }

        // Track data is parsed whenever it is supplied, so malformed data throws even when
        // magstripe is not marked valid.
        if (contactlessData.getTrack1ConstructionData() != null) {
            mTrack1ConstructionData = new MChipTrackConstructionData(contactlessData.getTrack1ConstructionData());
        }
        if (contactlessData.getTrack2ConstructionData() != null) {
            mTrack2ConstructionData = new MChipTrackConstructionData(contactlessData.getTrack2ConstructionData());
        }
        mIvCvc3Track1 = CardProfile.optional(contactlessData.getIvCvc3Track1());
        mIvCvc3Track2 = CardProfile.optional(contactlessData.getIvCvc3Track2());
        // With magstripe marked valid, the checks run in this order: both tracks, the track 2 IV,
        // the track 1 IV, record SFI 1 record 1, then its UDOL.
        if (capabilities.isMagstripeDataValid()) {
            if (mTrack1ConstructionData == null || mTrack2ConstructionData == null) {
                throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_TRACK_CONSTRUCTION_DATA);
            }
            if (mIvCvc3Track2 == null) {
                throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_PIN_IV_CVC3_TRACK2);
            }
            if (mIvCvc3Track1 == null) {
                // A missing track 1 IV has no code of its own and reports the generic
                // missing-contactless-data code.
                throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_CONTACTLESS_PROFILE_DATA);
            }
            // findRecord takes the record number first and the SFI second; both are 1 here, which
            // selects the record that carries the UDOL.
            MChipRecord firstRecord = findRecord((byte) 1, (byte) 1);
            if (firstRecord == null) {
                throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_RECORD_DATA);
            }
            // This list already includes the additional UDOL entries, so it is non-null when
            // either the profile UDOL or the additional list was given.
            if (firstRecord.getUdolItemsList() == null) {
                throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_UDOL_DATA);
            }
        }

        // Key parts are kept whenever they are supplied, even when no AID uses CDA.
        mIccPrivateKeyP = CardProfile.optional(contactlessData.getIccPrivateKeyP());
        mIccPrivateKeyQ = CardProfile.optional(contactlessData.getIccPrivateKeyQ());
        mIccPrivateKeyDp = CardProfile.optional(contactlessData.getIccPrivateKeyDp());
        mIccPrivateKeyDq = CardProfile.optional(contactlessData.getIccPrivateKeyDq());
        mIccPrivateKeyU = CardProfile.optional(contactlessData.getIccPrivateKeyU());
        // Alternate data counts here only when it is present.
        boolean isCdaSupported = mPrimaryAidData.isCdaSupported()
                || (mAlternateAidData != null && mAlternateAidData.isCdaSupported());
        if (isCdaSupported && (mIccPrivateKeyP == null || mIccPrivateKeyQ == null || mIccPrivateKeyDp == null
                || mIccPrivateKeyDq == null || mIccPrivateKeyU == null)) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_ICC_PRIVATE_KEY);
        }
    }

    /**
     * @param recordNumber the record number (P1 of READ RECORD)
     * @param sfi          the short file identifier
     * @throws MChipContactlessTransactionIncidentException RECORD_NOT_FOUND when the profile has no
     *                                                      such record
     */
    public MChipRecord getRecord(byte recordNumber, byte sfi) throws MChipContactlessTransactionIncidentException {
        // This is a linear scan that must match both the record number and the SFI.
        MChipRecord record = findRecord(recordNumber, sfi);
        if (record == null) {
            throw new MChipContactlessTransactionIncidentException(ExtendedReasonCode.RECORD_NOT_FOUND);
        }
        return record;
    }

    public AidSpecificContactlessPaymentData getPrimaryAidData() {
        return mPrimaryAidData;
    }

    public AidSpecificContactlessPaymentData getAlternateAidData() {
        return mAlternateAidData;
    }

    public MChipByteArray getPpseFci() {
        return mPpseFci;
    }

    public MChipTrackConstructionData getTrack1ConstructionData() {
        return mTrack1ConstructionData;
    }

    public MChipTrackConstructionData getTrack2ConstructionData() {
        return mTrack2ConstructionData;
    }

    public MChipByteArray getIvCvc3Track1() {
        return mIvCvc3Track1;
    }

    public MChipByteArray getIvCvc3Track2() {
        return mIvCvc3Track2;
    }

    public MChipByteArray getIccPrivateKeyP() {
        return mIccPrivateKeyP;
    }

    public MChipByteArray getIccPrivateKeyQ() {
        return mIccPrivateKeyQ;
    }

    public MChipByteArray getIccPrivateKeyDp() {
        return mIccPrivateKeyDp;
    }

    public MChipByteArray getIccPrivateKeyDq() {
        return mIccPrivateKeyDq;
    }

    public MChipByteArray getIccPrivateKeyU() {
        return mIccPrivateKeyU;
    }

    /**
     * Returns the first record matching both values, or null; the callers turn null into their own
     * error.
     */
    private MChipRecord findRecord(byte recordNumber, byte sfi) {
        for (MChipRecord record : mRecords) {
            if (record.getRecordNumber() == recordNumber && record.getSfi() == sfi) {
                return record;
            }
        }
        return null;
    }
}
