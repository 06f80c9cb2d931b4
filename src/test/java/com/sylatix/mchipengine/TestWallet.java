/*
 * Builds a card profile and the wallet callbacks that MChipEngine is constructed with, all backed
 * by public fields a test can change before calling engine(). profile() creates anonymous objects
 * whose getters read those fields when called. The crypto callback counts valid contexts in atc
 * and computes cryptograms with a deterministic HMAC, so a test can predict the values. The
 * listener and the CDCVM manager expose engine callbacks and authentication state through queues
 * and flags. Static helpers build hex, TLV strings, DOL lists and DOL data for tests.
 */
package com.sylatix.mchipengine;

import com.sylatix.mchipengine.exceptionmanagement.MchipEngineNoValidCredentialsException;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.McbpCrypto2D;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.TransactionCredentialsManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletCdCvmManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletConsentManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletContactlessTransactionListener;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.AbortReason;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.AccountType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CdCvmModel;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.HostUmdConfig;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeyType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeysContext;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ProductType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionRange;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.UcafVersion;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.ContactlessLog;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.CryptoContext;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;
import com.sylatix.mchipengine.walletinterface.walletexceptions.InvalidProfileException;
import com.sylatix.mchipengine.walletinterface.walletprofile.CommonData;
import com.sylatix.mchipengine.walletinterface.walletprofile.MChipEngineProfile;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** A test wallet: a card profile whose parts a test can change, and the wallet's callbacks. */
public class TestWallet {

    /**
     * Data for this PDOL takes 6+2+2+1+3+1 = 15 bytes, and data for CDOL1 takes 33 bytes.
     */
    public static final List<DolEntry> PDOL = dol("9F02", 6, "5F2A", 2, "9F1A", 2, "9F35", 1, "9F33", 3, "9F7E", 1);
    public static final List<DolEntry> CDOL1 = dol("9F02", 6, "9F03", 6, "9F1A", 2, "95", 5, "5F2A", 2, "9A", 3,
            "9C", 1, "9F37", 4, "9F35", 1, "9F34", 3);
    /**
     * Used as the UDOL of the first record, and by the creation test as an additional PDOL entry.
     */
    public static final List<DolEntry> UDOL = dol("9F6A", 4);
    public static final String AID = "A0000000041010";

    /**
     * The profile's capabilities return these flags when called, so an engine sees the values they
     * have at that moment.
     */
    public boolean contactless = true, dsrp = true, magstripe = true;
    /**
     * Built with nested tlv calls, so each length byte is computed from the content; setting it to
     * null makes engine creation fail.
     */
    public byte[] ppseFci = hex(tlv("6F", tlv("84", "325041592E5359532E4444463031")
            + tlv("A5", tlv("BF0C", tlv("61", tlv("4F", AID) + tlv("50", "4D415354455243415244") + tlv("87", "01"))))));
    /**
     * withCda replaces this value; DSRP uses its own AIP 1800 from the DSRP data.
     */
    public byte[] aip = hex("1880");
    /**
     * The SFI of the record holding the PAN, expiry date and CDOL1; a test can change it
     * independently of the AFL.
     */
    public int secondRecordSfi = 2;
    /**
     * The contactless and the DSRP data return this same array.
     */
    public byte[] iad = hex("0110A00003220000000000000000000000FF");
    public CdCvmModel cdCvmModel = CdCvmModel.FLEXIBLE_CDCVM;
    /**
     * These stay null until withCda fills them, and the profile returns them as they are.
     */
    public byte[] iccP, iccQ, iccDp, iccDq, iccU;
    public RSAPublicKey iccPublicKey;

    public boolean authenticated, noCredentials;
    /**
     * Stays -1 until authenticate sets it.
     */
    public long authenticationTime = -1;
    /**
     * Each VALID_CONTEXT request raises this by one; tests read it to tell whether the engine
     * opened a context for a cryptogram.
     */
    public int atc;

    public record Abort(AbortReason reason, Exception exception) {}

    /**
     * Blocking queues let a test wait with poll or take for a listener callback.
     */
    public final BlockingQueue<ContactlessLog> logs = new LinkedBlockingQueue<>();
    public final BlockingQueue<Abort> aborts = new LinkedBlockingQueue<>();
    public final BlockingQueue<Exception> incidents = new LinkedBlockingQueue<>();

    public final McbpCrypto2D crypto = new McbpCrypto2D() {
        @Override
        public CryptoContext setContext(KeysContext keysContext, CredentialsScope scope)
                throws MchipEngineNoValidCredentialsException {
            // This check comes before the increment, so a refused request leaves atc unchanged.
            if (noCredentials) {
                throw new MchipEngineNoValidCredentialsException();
            }
            // Only VALID_CONTEXT advances the counter; other contexts report the current value.
            if (keysContext == KeysContext.VALID_CONTEXT) {
                atc++;
            }
            // The two low bytes of atc, high byte first: atc 2 gives 00 02. Values above 65535
            // wrap, and the array is fixed now, so later increments do not change this context.
            byte[] value = {(byte) (atc >> 8), (byte) atc};
            return () -> value;
        }

        @Override
        public byte[] computeApplicationCryptogram(byte[] cryptogramInput, KeyType keyType) {
            // Application cryptograms and CVC3 both use the same HMAC, keyed by key type.
            return mac(cryptogramInput, keyType);
        }

        @Override
        public byte[] computeCvc3(byte[] input, KeyType keyType) {
            return mac(input, keyType);
        }

        @Override
        public byte[] sha256(byte[] data) {
            try {
                // Wraps the checked exception so the callback keeps its signature.
                return MessageDigest.getInstance("SHA-256").digest(data);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    };

    /**
     * Credentials are always reported valid and never subject to CVM; a missing credential is
     * simulated instead through noCredentials in the crypto callback.
     */
    public final TransactionCredentialsManager credentials = new TransactionCredentialsManager() {
        @Override
        public boolean areUmdCredentialsSubjectToCvmFor(TransactionRange transactionRange, CredentialsScope scope) {
            return false;
        }

        @Override
        public boolean hasValidCredentialsFor(CredentialsScope scope) {
            return true;
        }
    };

    /**
     * Blocking and enabling are fixed, so only the authenticated flag and time vary, through
     * authenticate().
     */
    public final WalletCdCvmManager cdCvm = new WalletCdCvmManager() {
        @Override
        public boolean isAuthenticated() {
            return authenticated;
        }

        @Override
        public long getTimeOfLastAuthentication() {
            return authenticationTime;
        }

        @Override
        public boolean isCdCvmBlocked() {
            return false;
        }

        @Override
        public boolean isCdCvmEnabled() {
            return true;
        }
    };

    /**
     * Consent is always given.
     */
    public final WalletConsentManager consent = () -> true;

    /**
     * Each callback only queues its arguments for a test to inspect.
     */
    public final WalletContactlessTransactionListener listener = new WalletContactlessTransactionListener() {
        @Override
        public void onContactlessTransactionCompleted(ContactlessLog logEntry) {
            logs.add(logEntry);
        }

        @Override
        public void onContactlessTransactionAbort(AbortReason reason, Exception exception) {
            aborts.add(new Abort(reason, exception));
        }

        @Override
        public void onContactlessTransactionIncident(Exception exception) {
            incidents.add(exception);
        }
    };

    /** An engine on this wallet's profile and callbacks, without additional DOL entries. */
    public MChipEngine engine() throws InvalidProfileException {
        // Each call builds a fresh profile from the current fields; the seventh argument takes an
        // advice callback and the eighth additional PDOL entries, both left null here.
        return new MChipEngine(profile(), crypto, credentials, consent, cdCvm, listener, null, null, null);
    }

    /** Sets CDA in the AIP and gives the profile the CRT components of a new RSA key. */
    public TestWallet withCda() throws GeneralSecurityException {
        // A 1024-bit key; BigInteger.toByteArray gives big-endian two's complement, so a component
        // whose top bit is set gains a leading zero byte.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keyPair = generator.generateKeyPair();
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) keyPair.getPrivate();
        iccPublicKey = (RSAPublicKey) keyPair.getPublic();
        iccP = key.getPrimeP().toByteArray();
        iccQ = key.getPrimeQ().toByteArray();
        iccDp = key.getPrimeExponentP().toByteArray();
        iccDq = key.getPrimeExponentQ().toByteArray();
        iccU = key.getCrtCoefficient().toByteArray();
        // The first AIP byte changes from 18 to 19, setting bit 0x01.
        aip = hex("1980");
        return this;
    }

    /** The user authenticates now. */
    public void authenticate() {
        authenticated = true;
        // Milliseconds since the epoch, returned by getTimeOfLastAuthentication.
        authenticationTime = System.currentTimeMillis();
    }

    /** The terminal values of a low-value purchase of 10.00 USD in the US, by tag (hex). */
    public static Map<String, String> terminal() {
        // Copied into a HashMap because Map.ofEntries is immutable, so a test can change or add
        // values.
        return new HashMap<>(Map.ofEntries(Map.entry("9F02", "000000001000"), Map.entry("9F03", "000000000000"),
                Map.entry("5F2A", "0840"), Map.entry("9F1A", "0840"), Map.entry("95", "0000000000"),
                Map.entry("9A", "250615"), Map.entry("9C", "00"), Map.entry("9F37", "12345678"),
                Map.entry("9F6A", "00000899"), Map.entry("9F35", "22"), Map.entry("9F34", "3F0000"),
                Map.entry("9F33", "E00808"), Map.entry("9F7E", "01")));
    }

    /** The values of the DOL's tags, in DOL order; a tag without a value gives zeros. */
    public static byte[] dolData(List<DolEntry> dol, Map<String, String> values) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (DolEntry entry : dol) {
            // Keys are looked up as uppercase hex, matching terminal(); a lowercase key would not
            // be found and the entry would be zero-filled.
            String value = values.get(HexFormat.of().withUpperCase().formatHex(entry.getTag()));
            // A given value is written as it is, without checking it against the entry's length;
            // for PDOL with terminal() every tag is present and the result is 15 bytes.
            data.writeBytes(value == null ? new byte[entry.getLength()] : hex(value));
        }
        return data.toByteArray();
    }

    public static byte[] hex(String hex) {
        // Accepts either case; an odd length or a non-hex character throws
        // IllegalArgumentException.
        return HexFormat.of().parseHex(hex);
    }

    /**
     * Each call creates new profile objects whose getters parse their hex again, so callers get a
     * fresh array each time, and read the wallet's fields at call time.
     */
    public MChipEngineProfile profile() {
        MChipEngineProfile.AidData aidData = new MChipEngineProfile.AidData() {
            public byte[] getAid() { return hex(AID); }
            public MChipEngineProfile.PaymentFciData getPaymentFci() {
                return new MChipEngineProfile.PaymentFciData() {
                    public byte[] getDfName() { return hex(AID); }
                    // The same label and priority entries as the application entry in ppseFci.
                    public byte[] getFciProprietaryTemplate() { return hex(tlv("50", "4D415354455243415244") + tlv("87", "01")); }
                    public List<DolEntry> getPdol() { return PDOL; }
                };
            }
            public byte[] getAip() { return aip; }
            public byte[] getAfl() { return hex("0801010010010100"); }
            public byte[] getCvrMaskAnd() { return null; }
            public byte[] getDeclineConditions() { return null; }
            public byte[] getDeclineConditionsOnPpms() { return null; }
        };
        // One object serves both track 1 and track 2.
        MChipEngineProfile.TrackConstructionData track = new MChipEngineProfile.TrackConstructionData() {
            public byte[] getPCvc3() { return hex("000E"); }
            public byte[] getPUnAtc() { return hex("0E70"); }
            public byte[] getNAtc() { return hex("03"); }
        };
        MChipEngineProfile.ContactlessData contactlessData = new MChipEngineProfile.ContactlessData() {
            public byte[] getPpseFci() { return ppseFci; }
            public MChipEngineProfile.AidData getPrimaryAidData() { return aidData; }
            public MChipEngineProfile.AidData getAlternateAidData() { return null; }
            public List<MChipEngineProfile.RecordData> getRecords() {
                String track1 = "B5413330089010434^SUPPLIED/NOT^30122010000000000000";
                // The track 1 text is hex-encoded as ASCII in lowercase, which parseHex accepts;
                // record 1 carries UDOL and the second record carries CDOL1.
                return List.of(recordData(1, tlv("56", HexFormat.of().formatHex(track1.getBytes(StandardCharsets.US_ASCII)))
                                + tlv("9F6B", "5413330089010434D30122010000000000000F"), UDOL, null),
                        recordData(secondRecordSfi, tlv("5A", "5413330089010434") + tlv("5F24", "301231") + tlv("5F34", "01")
                                + tlv("9F42", "0840"), null, CDOL1));
            }
            public MChipEngineProfile.TrackConstructionData getTrack1ConstructionData() { return track; }
            public MChipEngineProfile.TrackConstructionData getTrack2ConstructionData() { return track; }
            public byte[] getIvCvc3Track1() { return hex("1111"); }
            public byte[] getIvCvc3Track2() { return hex("2222"); }
            public byte[] getIssuerApplicationData() { return iad; }
            public CdCvmModel getCdCvmModel() { return cdCvmModel; }
            public HostUmdConfig getHostUmdConfig() { return HostUmdConfig.VALIDATED_ON_CDCVM; }
            public byte[] getIccPrivateKeyP() { return iccP; }
            public byte[] getIccPrivateKeyQ() { return iccQ; }
            public byte[] getIccPrivateKeyDp() { return iccDp; }
            public byte[] getIccPrivateKeyDq() { return iccDq; }
            public byte[] getIccPrivateKeyU() { return iccU; }
        };
        // This AIP, PAN sequence number and expiry date reappear in the DSRP output as tags 82,
        // 5F34 and 5F24.
        MChipEngineProfile.DsrpData dsrpData = new MChipEngineProfile.DsrpData() {
            public byte[] getAip() { return hex("1800"); }
            public byte[] getPanSequenceNumber() { return hex("01"); }
            public byte[] getExpirationDate() { return hex("301231"); }
            public byte[] getTrack2EquivalentData() { return hex("5413330089010434D30122010000000000000F"); }
            public UcafVersion getUcafVersion() { return UcafVersion.V0_PLUS; }
            public byte[] getCvrMaskAndUcaf() { return null; }
            public byte[] getCvrMaskAndDe55() { return null; }
            public byte[] getDeclineConditions() { return null; }
            public byte[] getPaymentAccountReference() { return null; }
            public byte[] getIssuerApplicationData() { return iad; }
            public CdCvmModel getCdCvmModel() { return cdCvmModel; }
            public HostUmdConfig getHostUmdConfig() { return HostUmdConfig.VALIDATED_ON_CDCVM; }
        };
        MChipEngineProfile.Capabilities capabilities = new MChipEngineProfile.Capabilities() {
            public boolean isContactlessSupported() { return contactless; }
            public boolean isDsrpSupported() { return dsrp; }
            public boolean isTransitSupported() { return false; }
            public boolean isPrimaryAidDataValid() { return true; }
            public boolean isAlternateAidDataValid() { return false; }
            public boolean isMagstripeDataValid() { return magstripe; }
        };
        // A required transaction id makes DSRP output carry the SHA-256 id that DsrpPaymentTest
        // recomputes.
        CommonData commonData = new CommonData() {
            public byte[] getCardCountryCode() { return hex("0840"); }
            public byte[] getPan() { return hex("5413330089010434"); }
            public AccountType getAccountType() { return AccountType.CREDIT; }
            public ProductType getProductType() { return ProductType.CONSUMER; }
            public boolean isTransactionIdRequired() { return true; }
        };
        return new MChipEngineProfile() {
            public Capabilities getCapabilities() { return capabilities; }
            public CommonData getCommonData() { return commonData; }
            public ContactlessData getContactlessData() { return contactlessData; }
            public DsrpData getDsrpData() { return dsrpData; }
        };
    }

    private static MChipEngineProfile.RecordData recordData(int sfi, String data, List<DolEntry> udol, List<DolEntry> cdol) {
        return new MChipEngineProfile.RecordData() {
            public int getSfi() { return sfi; }
            // Every record is record 1, so the two records are told apart only by SFI.
            public int getRecordNumber() { return 1; }
            public byte[] getRecordData() { return hex(data); }
            public List<DolEntry> getUdol() { return udol; }
            public List<DolEntry> getCdol() { return cdol; }
        };
    }

    private static byte[] mac(byte[] input, KeyType keyType) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key is ASCII "test key " plus the key type's string form, so each key type gives
            // a different but repeatable MAC.
            mac.init(new SecretKeySpec(("test key " + keyType).getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
            // The 32-byte HMAC is cut to its first 8 bytes, so a cryptogram is 16 hex characters.
            return Arrays.copyOf(mac.doFinal(input), 8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String tlv(String tag, String value) {
        // The length is the value's hex character count over two, written as one byte: tlv("87",
        // "01") gives 870101. Values longer than 255 bytes do not fit that single byte.
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    private static List<DolEntry> dol(Object... tagsAndLengths) {
        // Arguments alternate tag hex and Integer length; a trailing odd argument is ignored, and
        // other argument types throw ClassCastException.
        DolEntry[] entries = new DolEntry[tagsAndLengths.length / 2];
        for (int i = 0; i < entries.length; i++) {
            byte[] tag = hex((String) tagsAndLengths[2 * i]);
            int length = (Integer) tagsAndLengths[2 * i + 1];
            entries[i] = new DolEntry() {
                // A copy is returned so a caller cannot change the entry's tag.
                public byte[] getTag() { return tag.clone(); }
                public int getLength() { return length; }
            };
        }
        // List.of makes the DOL immutable, so the shared static DOLs cannot be altered by tests.
        return List.of(entries);
    }
}
