package com.sylatix.mchipengine.walletinterface.walletprofile;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CdCvmModel;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.HostUmdConfig;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.UcafVersion;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;

import java.util.List;

/**
 * The card profile the wallet supplies to the engine. It is plain data: the engine reads each
 * value once, when it is created, and checks it; a missing required value makes the constructor
 * throw InvalidProfileException naming what is missing. Byte values are binary as they appear on
 * the card; a value marked optional may be null.
 */
public interface MChipEngineProfile {

    /** Required. */
    Capabilities getCapabilities();

    /** Required. */
    CommonData getCommonData();

    /** Required when contactless is supported, otherwise not read. */
    ContactlessData getContactlessData();

    /** Required when DSRP is supported, otherwise not read. */
    DsrpData getDsrpData();

    /**
     * What the profile supports. At least one of contactless and DSRP. The primary AID can be
     * selected when its M/Chip data or the magstripe data is valid, the alternate AID when its data
     * is valid.
     */
    interface Capabilities {

        boolean isContactlessSupported();

        boolean isDsrpSupported();

        boolean isTransitSupported();

        boolean isPrimaryAidDataValid();

        /** When true, the contactless data must hold alternate AID data. */
        boolean isAlternateAidDataValid();

        /**
         * When true, the contactless data must hold both tracks' construction data and CVC3 IVs,
         * and a first record (SFI 1, record 1) with a UDOL.
         */
        boolean isMagstripeDataValid();
    }

    /** The contactless (HCE) part of the profile. */
    interface ContactlessData {

        /** Required: the whole FCI (tag 6F) returned to SELECT PPSE. */
        byte[] getPpseFci();

        /** Required. */
        AidData getPrimaryAidData();

        /** Optional. */
        AidData getAlternateAidData();

        /**
         * Required, at least one. Record SFI 1 number 1 is the first record: it holds the magstripe
         * track data (tags 56 and 9F6B) and the UDOL. When an AID's M/Chip data is valid, another
         * record must hold the CDOL1.
         */
        List<RecordData> getRecords();

        /** Magstripe; see Capabilities.isMagstripeDataValid. */
        TrackConstructionData getTrack1ConstructionData();

        TrackConstructionData getTrack2ConstructionData();

        byte[] getIvCvc3Track1();

        byte[] getIvCvc3Track2();

        /** Required, 18 bytes. */
        byte[] getIssuerApplicationData();

        /** Required. */
        CdCvmModel getCdCvmModel();

        /** Required. */
        HostUmdConfig getHostUmdConfig();

        /**
         * The ICC private key's CRT components for CDA: primes p and q, dp = d mod (p-1),
         * dq = d mod (q-1) and u = q^-1 mod p. Required when an AID's AIP supports CDA (byte 1,
         * bit 0x01), otherwise optional.
         */
        byte[] getIccPrivateKeyP();

        byte[] getIccPrivateKeyQ();

        byte[] getIccPrivateKeyDp();

        byte[] getIccPrivateKeyDq();

        byte[] getIccPrivateKeyU();
    }

    /** The data of one payment AID (primary or alternate). */
    interface AidData {

        /** Required: the AID the terminal selects. */
        byte[] getAid();

        /** Required. */
        PaymentFciData getPaymentFci();

        /** Required: the AIP (2 bytes) returned by GET PROCESSING OPTIONS. */
        byte[] getAip();

        /** Required: the AFL returned by GET PROCESSING OPTIONS, 4 bytes per entry. */
        byte[] getAfl();

        /** Optional: AND-mask applied to the CVR when an ARQC is returned. */
        byte[] getCvrMaskAnd();

        /** Optional: decline conditions, ANDed with CVR bytes 4 onwards. */
        byte[] getDeclineConditions();

        /** Optional: decline conditions on PPMS, byte 1: 0x04 international, 0x02 domestic. */
        byte[] getDeclineConditionsOnPpms();
    }

    /** The FCI returned when the AID is selected: 6F { 84 DF name, A5 { template } }. */
    interface PaymentFciData {

        /** Required: the DF name (tag 84). */
        byte[] getDfName();

        /**
         * Required: the content of the FCI proprietary template (tag A5), as concatenated TLVs
         * (e.g. 50, 87, BF0C). The engine writes the PDOL as tag 9F38: in place of a 9F38 found
         * here, else at the end.
         */
        byte[] getFciProprietaryTemplate();

        /** Optional: the PDOL entries. */
        List<DolEntry> getPdol();
    }

    /** One record returned by READ RECORD. */
    interface RecordData {

        /** 1 to 30. */
        int getSfi();

        /** 1 to 255. */
        int getRecordNumber();

        /**
         * Required: the content of the record template (tag 70), as concatenated TLVs, without the
         * CDOL and UDOL, which the engine adds from the lists below.
         */
        byte[] getRecordData();

        /** Optional: the UDOL (tag 9F69), read for the first record. */
        List<DolEntry> getUdol();

        /** Optional: the CDOL1 (tag 8C). */
        List<DolEntry> getCdol();
    }

    /** Where the magstripe track's discretionary data takes the dynamic digits. */
    interface TrackConstructionData {

        /** Required: bitmap of the CVC3 digit positions. */
        byte[] getPCvc3();

        /** Required: bitmap of the UN and ATC digit positions, as long as the PCVC3 bitmap. */
        byte[] getPUnAtc();

        /** Required: 1 byte, the number of ATC digits (at most 0x7F). */
        byte[] getNAtc();
    }

    /** The DSRP (remote payment) part of the profile. */
    interface DsrpData {

        /** Required, 2 bytes. */
        byte[] getAip();

        /** Required, 1 byte. */
        byte[] getPanSequenceNumber();

        /** Required: the application expiration date, 3 bytes BCD YYMMDD (tag 5F24). */
        byte[] getExpirationDate();

        /** Required: track 2 equivalent data, BCD, padded with 'F'. */
        byte[] getTrack2EquivalentData();

        /** Optional: the UCAF data format; null behaves as V0. */
        UcafVersion getUcafVersion();

        /** Optional: AND-mask applied to the CVR of a UCAF cryptogram. */
        byte[] getCvrMaskAndUcaf();

        /** Optional: AND-mask applied to the CVR of a DE55 cryptogram. */
        byte[] getCvrMaskAndDe55();

        /** Optional: decline conditions, ANDed with CVR bytes 4 onwards. */
        byte[] getDeclineConditions();

        /** Optional. */
        byte[] getPaymentAccountReference();

        /** Required, 18 bytes. */
        byte[] getIssuerApplicationData();

        /** Required. */
        CdCvmModel getCdCvmModel();

        /** Required. */
        HostUmdConfig getHostUmdConfig();
    }
}
