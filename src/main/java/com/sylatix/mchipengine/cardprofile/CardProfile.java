package com.sylatix.mchipengine.cardprofile;

import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipProfileException;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;
import com.sylatix.mchipengine.walletinterface.walletprofile.MChipEngineProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The checked card profile. It is built once from the wallet's profile; any missing or malformed
 * element throws MChipProfileException with the reason code naming it. The contactless or DSRP
 * data is null when the capabilities do not support it.
 */
public class CardProfile {

    private static final int ISSUER_APPLICATION_DATA_LENGTH = 18;

    private ProfileCapabilities mCapabilities;

    private ContactlessProfileData mContactlessData;

    private DsrpProfileData mDsrpData;

    /**
     * @param walletProfile              the wallet's profile, not null
     * @param optionalAdditionalPDolList entries appended to the PDOL of each payment FCI; may be null
     * @param optionalAdditionalUDolList entries appended to the UDOL of the first record; may be null
     */
    public CardProfile(MChipEngineProfile walletProfile,
                       List<DolEntry> optionalAdditionalPDolList,
                       List<DolEntry> optionalAdditionalUDolList) throws MChipProfileException {
        if (walletProfile.getCapabilities() == null) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_PROFILE_CAPABILITIES);
        }
        mCapabilities = new ProfileCapabilities(walletProfile.getCapabilities());

        if (!mCapabilities.isContactlessSupported() && !mCapabilities.isDsrpSupported()) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_EMPTY_CARD_PROFILE_PROVIDED);
        }

        if (walletProfile.getCommonData() == null) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_NULL_COMMON_DATA_SUPPLIED);
        }

        if (mCapabilities.isContactlessSupported()) {
            if (walletProfile.getContactlessData() == null) {
                throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_CONTACTLESS_PROFILE_DATA);
            }
            mContactlessData = new ContactlessProfileData(walletProfile.getCommonData(),
                    walletProfile.getContactlessData(), mCapabilities,
                    optionalAdditionalPDolList, optionalAdditionalUDolList);
        }

        if (mCapabilities.isDsrpSupported()) {
            if (walletProfile.getDsrpData() == null) {
                throw new MChipProfileException(ExtendedReasonCode.ERROR_MISSING_DRSP_PROFILE_DATA);
            }
            mDsrpData = new DsrpProfileData(walletProfile.getCommonData(), walletProfile.getDsrpData());
        }
    }

    public ProfileCapabilities getCapabilities() {
        return mCapabilities;
    }

    public ContactlessProfileData getContactlessData() {
        return mContactlessData;
    }

    public DsrpProfileData getDsrpData() {
        return mDsrpData;
    }

    /**
     * @return a copy of the value, or throws with the given code when it is null
     */
    static MChipByteArray required(byte[] value, ExtendedReasonCode missingCode) throws MChipProfileException {
        if (value == null) {
            throw new MChipProfileException(missingCode);
        }
        return MChipByteArray.of(value);
    }

    /**
     * @return a copy of the value, or null when it is null
     */
    static MChipByteArray optional(byte[] value) {
        return value == null ? null : MChipByteArray.of(value);
    }

    /**
     * The IAD must be at least 18 bytes; the cryptogram generator rewrites parts of it.
     */
    static MChipByteArray issuerApplicationData(byte[] value) throws MChipProfileException {
        MChipByteArray issuerApplicationData = required(value, ExtendedReasonCode.ERROR_MISSING_ISSUER_APPLICATION_DATA);
        if (issuerApplicationData.getLength() < ISSUER_APPLICATION_DATA_LENGTH) {
            throw new MChipProfileException(ExtendedReasonCode.ERROR_ISSUER_APPLICATION_DATA_TOO_SHORT);
        }
        return issuerApplicationData;
    }

    /**
     * @return a new list holding the entries of both lists, or null when both are null
     */
    static List<DolEntry> appendEntries(List<DolEntry> entries, List<DolEntry> additionalEntries) {
        if (entries == null && additionalEntries == null) {
            return null;
        }
        List<DolEntry> result = new ArrayList<>();
        if (entries != null) {
            result.addAll(entries);
        }
        if (additionalEntries != null) {
            result.addAll(additionalEntries);
        }
        return result;
    }

    /**
     * Splits concatenated TLVs into a map by tag, in the order they appear.
     */
    static LinkedHashMap<MChipByteArray, TlvObject> parseTlvs(byte[] data)
            throws InvalidInputException, InvalidLengthException, InvalidTagException {
        LinkedHashMap<MChipByteArray, TlvObject> tlvs = new LinkedHashMap<>();
        int offset = 0;
        while (offset < data.length) {
            TlvObject tlv = TlvObject.parse(Arrays.copyOfRange(data, offset, data.length));
            tlvs.put(tlv.getTag(), tlv);
            offset += tlv.getBytes().getLength();
        }
        return tlvs;
    }
}
