/*
 * Runs the wallet side of a card payment against MChipEngine from start to finish. main installs a
 * logger and builds the callbacks and a profile from profile(). It then feeds hand-built command
 * APDUs to processApdu and calls processDsrp twice through pay. The helpers tlv, apdu, ascii and
 * number turn readable values into the hex strings and bytes that the terminal commands and
 * profile getters return, and HEX is the only hex codec the file uses. WalletCrypto holds the keys
 * and the counter that setContext hands out. Listener callbacks arrive on threads the engine
 * starts, so main waits on a latch before the remote payments.
 */
import com.sylatix.mchipengine.MChipEngine;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.McbpCrypto2D;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.TransactionCredentialsManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletCdCvmManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletConsentManager;
import com.sylatix.mchipengine.walletinterface.walletcallbacks.WalletContactlessTransactionListener;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.AbortReason;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.AccountType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CdCvmModel;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CryptogramDataType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.HostUmdConfig;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeyType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeysContext;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ProductType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionRange;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.UcafVersion;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.ContactlessLog;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.CryptoContext;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DsrpInputData;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DsrpOutputData;
import com.sylatix.mchipengine.walletinterface.walletprofile.CommonData;
import com.sylatix.mchipengine.walletinterface.walletprofile.MChipEngineProfile;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * The wallet's part of a payment, with made-up card data and keys: it fills a card profile,
 * supplies the callbacks, creates MChipEngine, plays a terminal through one contactless tap and then
 * makes a remote (DSRP) payment as UCAF and as DE55.
 */
public class ExampleWallet {

    /**
     * Upper case keeps printed hex in the same form as the literals in this file; parseHex reads
     * either case.
     */
    static final HexFormat HEX = HexFormat.of().withUpperCase();
    /**
     * Shared by both unpredictable-number draws and kept for the life of the program.
     */
    static final SecureRandom RANDOM = new SecureRandom();

    static final String PAN = "5413330000001231";
    static final String AID = "A0000000041010";
    /**
     * Two bytes followed by sixteen zero bytes, 18 bytes in all; the contactless data and the DSRP
     * data return the same value.
     */
    static final String ISSUER_APPLICATION_DATA = "0114" + "00".repeat(16);

    /**
     * Any exception from engine construction or processDsrp propagates out of main, and no later
     * step runs.
     */
    public static void main(String[] args) throws Exception {
        // android.util.Log has no native side on a plain JVM, so the library logs through this.
        MChipLoggerInstance.setInstance(new StdoutLogger());

        // A count of 1 is enough because one tap ends in either a completion or an abort, and each
        // of those counts down once.
        CountDownLatch tapEnded = new CountDownLatch(1);
        // MChipEngine calls each of these methods on a new thread it starts, not on the thread
        // that called processApdu.
        WalletContactlessTransactionListener listener = new WalletContactlessTransactionListener() {
            @Override
            public void onContactlessTransactionCompleted(ContactlessLog log) {
                // The amount and currency are printed as raw hex, so the 12.50 from the GENERATE
                // AC data appears as 000000001250.
                System.out.printf("LISTENER completed: %s, amount %s, currency %s, %s, %s, %s, transaction id %s%n",
                        log.getTransactionOutcome(),
                        HEX.formatHex(log.getTransactionInformation().getAuthorizedAmount()),
                        HEX.formatHex(log.getTransactionInformation().getCurrencyCode()),
                        log.getTransactionInformation().getTransactionRange(),
                        log.getTransactionInformation().getPurpose(),
                        log.getTerminalInformation().getTerminalTechnology(),
                        HEX.formatHex(log.getTransactionId()));
                tapEnded.countDown();
            }

            @Override
            public void onContactlessTransactionAbort(AbortReason reason, Exception exception) {
                // Every abort the engine raises passes a non-null exception, so getMessage is
                // called without a check.
                System.out.println("LISTENER aborted: " + reason + ", " + exception.getMessage());
                tapEnded.countDown();
            }

            @Override
            public void onContactlessTransactionIncident(Exception exception) {
                System.out.println("LISTENER incident: " + exception.getMessage());
            }
        };

        // The user unlocked the wallet just now.
        long timeOfAuthentication = System.currentTimeMillis();
        // Reports the user as authenticated, CDCVM as enabled and not blocked, and the time of
        // authentication as the moment captured above.
        WalletCdCvmManager cdCvmManager = new WalletCdCvmManager() {
            public boolean isAuthenticated() { return true; }
            public long getTimeOfLastAuthentication() { return timeOfAuthentication; }
            public boolean isCdCvmBlocked() { return false; }
            public boolean isCdCvmEnabled() { return true; }
        };
        // Grants consent to every request.
        WalletConsentManager consentManager = () -> true;
        // Without this manager the library takes it that the wallet holds no valid credentials.
        TransactionCredentialsManager credentialsManager = new TransactionCredentialsManager() {
            public boolean areUmdCredentialsSubjectToCvmFor(TransactionRange range, CredentialsScope scope) { return true; }
            public boolean hasValidCredentialsFor(CredentialsScope scope) { return true; }
        };

        // A null advice manager is replaced inside the engine with an empty implementation, so
        // passing null here is allowed; a bad profile makes the constructor throw
        // InvalidProfileException.
        MChipEngine engine = new MChipEngine(profile(), new WalletCrypto(), credentialsManager, consentManager,
                cdCvmManager, listener, null /* advice manager */, null /* extra PDOL */, null /* extra UDOL */);

        // The terminal
        String date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
        // The values are positional and must follow the order and lengths of cdol1:
        // 6+6+2+5+2+3+1+4+1+3 = 33 bytes, which is 66 hex characters.
        String cdolValues = "000000001250"   // 9F02 amount authorized: 12.50
                + "000000000000"             // 9F03 amount other
                + "0840"                     // 9F1A terminal country code
                + "0000000000"               // 95   terminal verification results
                + "0840"                     // 5F2A transaction currency code
                + date                       // 9A   transaction date
                + "00"                       // 9C   transaction type: purchase
                + unpredictableNumber()      // 9F37 unpredictable number
                + "22"                       // 9F35 terminal type: attended, online with offline capability
                + "1F0302";                  // 9F34 CVM results: no CVM required, successful
        // The PPSE is selected by its name as ASCII hex: 14 characters become 28 hex digits, so Lc
        // is 0E. The reply comes from getPpseFci.
        send(engine, "SELECT PPSE", apdu("00A40400", ascii("2PAY.SYS.DDF01")));
        send(engine, "SELECT AID", apdu("00A40400", AID));
        // The data is tag 83 holding the one byte that the PDOL entry 9F7E asks for, so apdu gives
        // 80A80000 03 830101 00.
        send(engine, "GET PROCESSING OPTIONS", apdu("80A80000", tlv("83", "01"))); // PDOL 9F7E: mobile supported
        // P2 is the SFI shifted left three bits with 4 added: 2 << 3 = 0x10, plus 4 gives 0x14. P1
        // is the record number and Le is 00.
        send(engine, "READ RECORD SFI 2, record 1", "00B2011400");
        send(engine, "READ RECORD SFI 2, record 2", "00B2021400");
        // The data is sent without tag 83, as the raw CDOL1 values.
        send(engine, "GENERATE AC (ARQC)", apdu("80AE8000", cdolValues));
        // The result of await is ignored, so after 5 seconds the remote payments run whether or
        // not a listener call has arrived; the latch mainly keeps the listener's output ahead of
        // theirs.
        tapEnded.await(5, TimeUnit.SECONDS);

        // processDsrp is refused as busy unless the engine is IDLE, which it becomes again when
        // the tap completes or aborts.
        pay(engine, CryptogramDataType.UCAF, date);
        pay(engine, CryptogramDataType.DE55, date);
    }

    static void send(MChipEngine engine, String name, String command) {
        System.out.println();
        System.out.println("C-APDU " + name + ": " + command);
        // Sends the whole command as one byte array and prints the response, whose last two bytes
        // are the status word.
        System.out.println("R-APDU " + HEX.formatHex(engine.processApdu(HEX.parseHex(command))));
    }

    /** A remote payment of 25.99 USD. The library reads these numbers as unsigned binary. */
    static void pay(MChipEngine engine, CryptogramDataType type, String date) throws Exception {
        // Parsed once, so each call to getUnpredictableNumber returns the same four bytes; the
        // other getters build a new array on each call.
        byte[] unpredictableNumber = HEX.parseHex(unpredictableNumber());
        DsrpInputData input = new DsrpInputData() {
            // number(2599, 6) gives 00 00 00 00 0A 27, since 2599 is 0x0A27.
            public byte[] getAmount() { return number(2599, 6); }
            // number(840, 2) gives 03 48, since 840 is 0x0348.
            public byte[] getCurrencyCode() { return number(840, 2); }
            public byte getTransactionType() { return 0x00; }
            public byte[] getUnpredictableNumber() { return unpredictableNumber; }
            public CryptogramDataType getCryptogramType() { return type; }
            public byte[] getTransactionDate() { return HEX.parseHex(date); }
            public byte[] getCountryCode() { return number(840, 2); }
        };
        System.out.println();
        System.out.println("DSRP " + type + " payment");
        // Engine errors come back as a DSRP transaction exception, and a failed precondition check
        // comes back as IllegalArgumentException.
        DsrpOutputData output = engine.processDsrp(input);
        System.out.println("DSRP " + output.getCryptogramDataType() + " output:");
        System.out.println("  PAN                  " + new String(output.getPan(), StandardCharsets.US_ASCII));
        System.out.println("  PAN sequence number  " + HEX.formatHex(output.getPanSequenceNumber()));
        System.out.println("  expiration date      " + HEX.formatHex(output.getExpirationDate()));
        System.out.println("  track 2 equivalent   " + new String(output.getTrack2EquivalentData(), StandardCharsets.US_ASCII));
        System.out.println("  cryptogram           " + HEX.formatHex(output.getCryptogram()));
        System.out.println("  transaction id       " + HEX.formatHex(output.getTransactionId()));
        System.out.println("  cryptogram data      " + (type == CryptogramDataType.UCAF
                ? new String(output.getTransactionCryptogramData(), StandardCharsets.US_ASCII)   // Base64 UCAF
                : HEX.formatHex(output.getTransactionCryptogramData())));                        // DE55 TLVs
    }

    /** The card profile the issuer provisioned to the wallet (made-up data). */
    static MChipEngineProfile profile() {
        // MChipEngine reads the contactless and DSRP flags once at construction and refuses every
        // processApdu or processDsrp call if the matching flag is false.
        MChipEngineProfile.Capabilities capabilities = new MChipEngineProfile.Capabilities() {
            public boolean isContactlessSupported() { return true; }
            public boolean isDsrpSupported() { return true; }
            public boolean isTransitSupported() { return false; }
            public boolean isPrimaryAidDataValid() { return true; }
            public boolean isAlternateAidDataValid() { return false; }
            public boolean isMagstripeDataValid() { return false; }
        };
        CommonData commonData = new CommonData() {
            public byte[] getCardCountryCode() { return HEX.parseHex("0840"); }
            // The 16 PAN digits are packed two to a byte, giving 8 bytes.
            public byte[] getPan() { return HEX.parseHex(PAN); }
            public AccountType getAccountType() { return AccountType.CREDIT; }
            public ProductType getProductType() { return ProductType.CONSUMER; }
            public boolean isTransactionIdRequired() { return true; }
        };
        MChipEngineProfile.PaymentFciData paymentFci = new MChipEngineProfile.PaymentFciData() {
            public byte[] getDfName() { return HEX.parseHex(AID); }
            public byte[] getFciProprietaryTemplate() { return HEX.parseHex(tlv("50", ascii("MASTERCARD")) + tlv("87", "01")); }
            // One 1-byte entry, which the GET PROCESSING OPTIONS command in main fills.
            public List<DolEntry> getPdol() { return List.of(dol("9F7E", 1)); }
        };
        MChipEngineProfile.AidData primaryAid = new MChipEngineProfile.AidData() {
            public byte[] getAid() { return HEX.parseHex(AID); }
            public MChipEngineProfile.PaymentFciData getPaymentFci() { return paymentFci; }
            public byte[] getAip() { return HEX.parseHex("1880"); }
            public byte[] getAfl() { return HEX.parseHex("10010200"); }   // SFI 2, records 1 to 2
            public byte[] getCvrMaskAnd() { return null; }
            public byte[] getDeclineConditions() { return null; }
            public byte[] getDeclineConditionsOnPpms() { return null; }
        };
        // The order and lengths here fix how the GENERATE AC data in main is split.
        List<DolEntry> cdol1 = List.of(dol("9F02", 6), dol("9F03", 6), dol("9F1A", 2), dol("95", 5), dol("5F2A", 2),
                dol("9A", 3), dol("9C", 1), dol("9F37", 4), dol("9F35", 1), dol("9F34", 3));
        // These records are the ones the AFL and the two READ RECORD commands in main point to:
        // SFI 2, records 1 and 2. CDOL1 is attached to record 1 only.
        List<MChipEngineProfile.RecordData> records = List.of(
                recordData(2, 1, tlv("5A", PAN) + tlv("5F24", "281231") + tlv("5F28", "0840") + tlv("5F34", "01"), cdol1),
                recordData(2, 2, tlv("57", PAN + "D28122010000000000000F") + tlv("5F20", ascii("EXAMPLE/CARDHOLDER")), null));
        MChipEngineProfile.ContactlessData contactlessData = new MChipEngineProfile.ContactlessData() {
            public byte[] getPpseFci() {
                // Each tlv call wraps the already encoded inner TLVs, so the lengths are computed
                // from the inside out.
                return HEX.parseHex(tlv("6F", tlv("84", ascii("2PAY.SYS.DDF01")), tlv("A5", tlv("BF0C",
                        tlv("61", tlv("4F", AID), tlv("50", ascii("MASTERCARD")), tlv("87", "01"))))));
            }
            public MChipEngineProfile.AidData getPrimaryAidData() { return primaryAid; }
            public MChipEngineProfile.AidData getAlternateAidData() { return null; }
            public List<MChipEngineProfile.RecordData> getRecords() { return records; }
            public MChipEngineProfile.TrackConstructionData getTrack1ConstructionData() { return null; }
            public MChipEngineProfile.TrackConstructionData getTrack2ConstructionData() { return null; }
            public byte[] getIvCvc3Track1() { return null; }
            public byte[] getIvCvc3Track2() { return null; }
            public byte[] getIssuerApplicationData() { return HEX.parseHex(ISSUER_APPLICATION_DATA); }
            public CdCvmModel getCdCvmModel() { return CdCvmModel.CDCVM_ALWAYS; }
            public HostUmdConfig getHostUmdConfig() { return HostUmdConfig.VALIDATED_ON_CDCVM; }
            public byte[] getIccPrivateKeyP() { return null; }   // no CDA: the AIP does not offer it
            public byte[] getIccPrivateKeyQ() { return null; }
            public byte[] getIccPrivateKeyDp() { return null; }
            public byte[] getIccPrivateKeyDq() { return null; }
            public byte[] getIccPrivateKeyU() { return null; }
        };
        // Its AIP, issuer application data, CDCVM model and host UMD setting repeat the
        // contactless values, and its expiration date equals tag 5F24 in record 1.
        MChipEngineProfile.DsrpData dsrpData = new MChipEngineProfile.DsrpData() {
            public byte[] getAip() { return HEX.parseHex("1880"); }
            public byte[] getPanSequenceNumber() { return HEX.parseHex("01"); }
            public byte[] getExpirationDate() { return HEX.parseHex("281231"); }
            public byte[] getTrack2EquivalentData() { return HEX.parseHex(PAN + "D28122010000000000000F"); }
            public UcafVersion getUcafVersion() { return UcafVersion.V0; }
            public byte[] getCvrMaskAndUcaf() { return null; }
            public byte[] getCvrMaskAndDe55() { return null; }
            public byte[] getDeclineConditions() { return null; }
            public byte[] getPaymentAccountReference() { return null; }
            public byte[] getIssuerApplicationData() { return HEX.parseHex(ISSUER_APPLICATION_DATA); }
            public CdCvmModel getCdCvmModel() { return CdCvmModel.CDCVM_ALWAYS; }
            public HostUmdConfig getHostUmdConfig() { return HostUmdConfig.VALIDATED_ON_CDCVM; }
        };
        return new MChipEngineProfile() {
            public Capabilities getCapabilities() { return capabilities; }
            public CommonData getCommonData() { return commonData; }
            public ContactlessData getContactlessData() { return contactlessData; }
            public DsrpData getDsrpData() { return dsrpData; }
        };
    }

    /** The wallet's keys and cryptography: 3DES CBC-MAC cryptograms on made-up keys, one ATC. */
    static class WalletCrypto implements McbpCrypto2D {
        /**
         * Generated once per WalletCrypto and held only in memory, so the cryptograms differ on
         * every run.
         */
        private final SecretKey mMdKey = newKey();
        private final SecretKey mUmdKey = newKey();
        /**
         * Starts at 0x0040 and goes up by one for each context handed out.
         */
        private int mAtc = 0x0040;

        @Override
        public CryptoContext setContext(KeysContext keysContext, CredentialsScope scope) {
            // Big-endian two bytes taken before the increment: the first call yields 00 40 and
            // leaves mAtc at 0x0041. Only the low 16 bits are kept, so 0x10000 would yield 00 00.
            byte[] atc = {(byte) (mAtc >> 8), (byte) mAtc};
            mAtc++;
            // The lambda captures this call's array, so a later setContext does not change the
            // counter an earlier context reports.
            return () -> atc;
        }

        @Override
        public byte[] computeApplicationCryptogram(byte[] cryptogramInput, KeyType keyType) {
            // The application cryptogram and the CVC3 use the same MAC, chosen by key type.
            return mac(cryptogramInput, keyType);
        }

        @Override
        public byte[] computeCvc3(byte[] input, KeyType keyType) {
            return mac(input, keyType);
        }

        @Override
        public byte[] sha256(byte[] data) {
            try {
                // Every Java platform must provide SHA-256; the catch exists only to handle the
                // checked exception.
                return MessageDigest.getInstance("SHA-256").digest(data);
            } catch (GeneralSecurityException e) {
                return null;
            }
        }

        /** ISO 9797-1 MAC algorithm 1, padding method 2; a RANDOM key is a new key each time. */
        private byte[] mac(byte[] data, KeyType keyType) {
            // An MD or UMD key gives a MAC that is repeatable within this run, and any other key
            // type gets a fresh key on each call.
            SecretKey key = keyType == KeyType.MD ? mMdKey : keyType == KeyType.UMD ? mUmdKey : newKey();
            // The length is always rounded up to the next multiple of 8, with at least one byte
            // added. For 29 bytes, (29 / 8 + 1) * 8 = 32; for 32 bytes it is 40; for empty input
            // it is 8.
            byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
            // The byte right after the data is set to 0x80, and the rest stays zero from copyOf.
            padded[data.length] = (byte) 0x80;
            try {
                Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
                // A zero IV makes the result depend only on the key and the data.
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[8]));
                byte[] encrypted = cipher.doFinal(padded);
                // The MAC is the last 8-byte cipher block of the CBC chain.
                return Arrays.copyOfRange(encrypted, encrypted.length - 8, encrypted.length);
            } catch (GeneralSecurityException e) {
                return null;
            }
        }

        private static SecretKey newKey() {
            try {
                // Any failure here becomes an IllegalStateException thrown from new WalletCrypto,
                // because the key fields call this method.
                return KeyGenerator.getInstance("DESede").generateKey();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Prints the library's log to standard output. */
    static class StdoutLogger extends MChipLogger {
        StdoutLogger() {
            super("MChip");
        }

        private static void print(String level, Throwable e, String message, Object... arguments) {
            // The arguments are applied with String.format, and the Throwable, if there is one, is
            // appended in parentheses in its toString form.
            System.out.println("    log " + level + " " + String.format(message, arguments) + (e != null ? " (" + e + ")" : ""));
        }

        @Override public void d(String message, Object... arguments) { print("D", null, message, arguments); }
        @Override public void e(Throwable e, String message, Object... arguments) { print("E", e, message, arguments); }
        @Override public void e(String message, Object... arguments) { print("E", null, message, arguments); }
        @Override public void i(String message, Object... arguments) { print("I", null, message, arguments); }
        @Override public void v(String message, Object... arguments) { print("V", null, message, arguments); }
        @Override public void w(String message, Object... arguments) { print("W", null, message, arguments); }
    }

    static MChipEngineProfile.RecordData recordData(int sfi, int number, String data, List<DolEntry> cdol) {
        return new MChipEngineProfile.RecordData() {
            public int getSfi() { return sfi; }
            public int getRecordNumber() { return number; }
            // The data is parsed again on each call, so each caller gets its own array.
            public byte[] getRecordData() { return HEX.parseHex(data); }
            // No record in this profile carries a UDOL.
            public List<DolEntry> getUdol() { return null; }
            public List<DolEntry> getCdol() { return cdol; }
        };
    }

    static DolEntry dol(String tag, int length) {
        return new DolEntry() {
            public byte[] getTag() { return HEX.parseHex(tag); }
            public int getLength() { return length; }
        };
    }

    /** A TLV with a one-byte length (values up to 127 bytes), in hex. */
    static String tlv(String tag, String... values) {
        // The values are joined first, so several encoded children form one value.
        String value = String.join("", values);
        // The length is half the number of hex digits: tlv("87", "01") gives 870101, and 14 ASCII
        // characters give length 0E.
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    /** A command APDU with Lc, data and Le 00, in hex. */
    static String apdu(String header, String data) {
        // Lc is counted the same way as in tlv, and Le 00 is always appended.
        return header + String.format("%02X", data.length() / 2) + data + "00";
    }

    static String ascii(String text) {
        // Characters outside US-ASCII are encoded as '?'.
        return HEX.formatHex(text.getBytes(StandardCharsets.US_ASCII));
    }

    static byte[] number(long value, int length) {
        byte[] bytes = new byte[length];
        // Fills bytes from the last one backwards, eight bits at a time, giving big-endian order;
        // bits beyond length bytes are dropped.
        for (int i = length - 1; i >= 0; i--, value >>= 8) {
            bytes[i] = (byte) value;
        }
        return bytes;
    }

    static String unpredictableNumber() {
        // The value lies between 1 and 0x7FFFFFFE, so it is never zero. %08X pads it to eight
        // digits (255 gives 000000FF), which is the four bytes 9F37 takes.
        return String.format("%08X", 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1));
    }
}
