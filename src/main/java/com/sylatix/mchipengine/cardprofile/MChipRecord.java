/*
 * Builds one profile record. It reads the SFI and record number, parses the record bytes into TLVs
 * by tag, and attaches the UDOL and CDOL lists, with the additional UDOL entries appended only for
 * SFI 1 record 1. Any parse failure is logged and rethrown as a missing-record-data profile error.
 * getProfileRecordTags returns a new map on each call, so callers can add DOL tags without
 * changing the stored record.
 */
package com.sylatix.mchipengine.cardprofile;

import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipProfileException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;
import com.sylatix.mchipengine.walletinterface.walletprofile.MChipEngineProfile;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * One profile record: its TLVs by tag, in record order, and its UDOL and CDOL. The first record
 * (SFI 1, record 1) carries the UDOL, followed by the optional additional UDOL entries.
 */
public class MChipRecord {

    private byte mSfi;

    private byte mRecordNumber;

    private LinkedHashMap<MChipByteArray, TlvObject> mProfileRecordTags;

    private List<DolEntry> mUdolItemsList;

    private List<DolEntry> mCdolItemsList;

    public MChipRecord(MChipEngineProfile.RecordData record, List<DolEntry> optionalAdditionalUDolList)
            throws MChipProfileException {
        // The int values are narrowed to bytes, so 257 becomes 1; isFirstRecord and the record
        // lookups compare these narrowed values.
        mSfi = (byte) record.getSfi();
        mRecordNumber = (byte) record.getRecordNumber();

        if (record.getRecordData() == null) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_RECORD_DATA);
        }
        try {
            // If a tag repeats within the record, only its last TLV is kept, at the position of
            // the first occurrence.
            mProfileRecordTags = CardProfile.parseTlvs(record.getRecordData());
        } catch (InvalidInputException | InvalidLengthException | InvalidTagException e) {
            MChipLoggerInstance.getInstance().e(e, "Invalid data in profile record %02X of SFI %02X", mRecordNumber, mSfi);
            // Malformed data gets the same code as absent data, so only the log line tells the two
            // apart.
            throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_RECORD_DATA);
        }

        // Records other than the first keep the profile UDOL as given, which may be null.
        mUdolItemsList = isFirstRecord()
                ? CardProfile.appendEntries(record.getUdol(), optionalAdditionalUDolList)
                : record.getUdol();
        // Stored as given; ContactlessProfileData counts it toward the CDOL requirement only for
        // records other than the first.
        mCdolItemsList = record.getCdol();
    }

    byte getSfi() {
        return mSfi;
    }

    byte getRecordNumber() {
        return mRecordNumber;
    }

    public boolean isFirstRecord() {
        return mSfi == 1 && mRecordNumber == 1;
    }

    /**
     * @return a copy of the record's tags; the READ RECORD response adds its CDOL and UDOL to the
     * map it receives
     */
    public LinkedHashMap<MChipByteArray, TlvObject> getProfileRecordTags() {
        // The map is new, but the TlvObject values in it are the same instances as in the stored
        // map.
        return new LinkedHashMap<>(mProfileRecordTags);
    }

    public List<DolEntry> getUdolItemsList() {
        return mUdolItemsList;
    }

    public List<DolEntry> getCdolItemsList() {
        return mCdolItemsList;
    }

    @Override
    public String toString() {
        return String.format("MChipRecord[SFI=%02X, record=%02X, tags=%s]", mSfi, mRecordNumber, mProfileRecordTags.values());
    }
}
