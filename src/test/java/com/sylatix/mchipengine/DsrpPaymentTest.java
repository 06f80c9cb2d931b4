/*
 * Runs DSRP payments through an MChipEngine built on a TestWallet and checks the results. The
 * first test checks a UCAF result and a DE55 result field by field, then checks refusals for
 * missing credentials and malformed input. The second test checks declines for no CDCVM, a busy
 * contactless transaction, a profile without DSRP and a wallet that overrides the engine's advice.
 * Both tests read the wallet's atc to tell whether a cryptogram context was opened. In the first
 * test the UCAF payment must come before the DE55 one, because the DE55 payment's ATC (0002)
 * follows the 0001 the UCAF payment used.
 */
package com.sylatix.mchipengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Advice;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CryptogramDataType;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DsrpInputData;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DsrpOutputData;
import com.sylatix.mchipengine.walletinterface.walletexceptions.TransactionDeclinedException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DsrpPaymentTest {

    /**
     * Uppercase output is needed so that formatted bytes compare equal to the uppercase hex
     * literals in the assertions.
     */
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    @Test
    public void paysWithUcafAndDe55AndRefusesBadInputOrMissingCredentials() throws Exception {
        TestWallet wallet = new TestWallet();
        MChipEngine engine = wallet.engine();
        // Authenticating first lets both payments pass the CDCVM check; the second test shows that
        // without it the engine declines.
        wallet.authenticate();

        // A null cryptogram type yields UCAF output, as the next assertion checks.
        DsrpOutputData ucafOut = engine.processDsrp(input("0000000003E8", "0348", "12345678", null));
        assertEquals(CryptogramDataType.UCAF, ucafOut.getCryptogramDataType());
        String cryptogram = HEX.formatHex(ucafOut.getCryptogram());
        byte[] ucaf = Base64.getDecoder().decode(ucafOut.getTransactionCryptogramData());
        String ucafHex = HEX.formatHex(ucaf);
        assertEquals(20, ucaf.length);
        assertEquals("01", ucafHex.substring(0, 2));
        // Hex characters 10 to 38 are UCAF bytes 5 to 18, 14 bytes in all: the last 4 of the
        // 8-byte cryptogram, the ATC 0001 from the wallet's first valid context, the unpredictable
        // number passed in, and the DSRP AIP 1800 (4+2+4+2 bytes), followed by 0110.
        assertEquals(cryptogram.substring(8) + "0001" + "12345678" + "1800" + "0110", ucafHex.substring(10, 38));
        // The profile's track 2 bytes end in an F nibble, which the ASCII form returned here
        // leaves out.
        assertEquals("5413330089010434", new String(ucafOut.getPan(), StandardCharsets.US_ASCII));
        assertEquals("5413330089010434D30122010000000000000",
                new String(ucafOut.getTrack2EquivalentData(), StandardCharsets.US_ASCII));
        ByteArrayOutputStream idInput = new ByteArrayOutputStream();
        idInput.writeBytes(TestWallet.hex("5413330089010434"));
        idInput.writeBytes(ucaf);
        // The profile requires a transaction id, so the expected id is recomputed as SHA-256 over
        // the PAN bytes followed by the decoded UCAF.
        assertArrayEquals(wallet.crypto.sha256(idInput.toByteArray()), ucafOut.getTransactionId());

        DsrpOutputData de55Out = engine.processDsrp(input("0000000003E8", "0348", "12345678", CryptogramDataType.DE55));
        assertEquals(CryptogramDataType.DE55, de55Out.getCryptogramDataType());
        Map<String, String> de55 = tlvs(de55Out.getTransactionCryptogramData());
        // Since tlvs keeps insertion order, this checks both the set of 17 tags and the order in
        // which the engine writes them.
        assertEquals(List.of("9F26", "9F10", "9F36", "95", "9F27", "9F34", "9F37", "9F02", "9F03", "5F2A", "9A", "9C",
                "5A", "5F34", "5F24", "9F1A", "82"), new ArrayList<>(de55.keySet()));
        assertEquals(HEX.formatHex(de55Out.getCryptogram()), de55.get("9F26"));
        // The second valid context advanced the wallet's atc to 2.
        assertEquals("0002", de55.get("9F36"));
        assertEquals("010002", de55.get("9F34"));
        // The binary inputs come back as BCD: amount 0x3E8 = 1000 gives 000000001000, and currency
        // and country 0x0348 = 840 give 0840.
        assertEquals("000000001000", de55.get("9F02"));
        assertEquals("0840", de55.get("5F2A"));
        assertEquals("0840", de55.get("9F1A"));
        assertEquals("250615", de55.get("9A"));
        assertEquals("12345678", de55.get("9F37"));
        assertEquals("5413330089010434", de55.get("5A"));
        assertEquals("301231", de55.get("5F24"));
        assertEquals("1800", de55.get("82"));

        // With this flag set, the crypto callback throws when asked for a context, and the engine
        // reports that as a decline with this message.
        wallet.noCredentials = true;
        TransactionDeclinedException declined = assertThrows(TransactionDeclinedException.class,
                () -> engine.processDsrp(input("0000000003E8", "0348", "12345678", null)));
        assertEquals("NO_VALID_CREDENTIALS", declined.getMessage());

        // noCredentials is still set, so these inputs must be refused before any context is
        // requested; otherwise the credentials decline would be thrown instead. A 10-byte amount
        // and currency 0x03E8 (1000, against the accepted 0x0348 = 840) are refused.
        assertThrows(IllegalArgumentException.class,
                () -> engine.processDsrp(input("000000000000000003E8", "0348", "12345678", null)));
        assertThrows(IllegalArgumentException.class,
                () -> engine.processDsrp(input("0000000003E8", "03E8", "12345678", null)));
    }

    @Test
    public void declinesWithoutDsrpSupportWhileBusyWithoutCdcvmOrOnTheWalletsAdvice() throws Exception {
        // One input serves every case, so each decline comes from engine or wallet state and not
        // from the input.
        DsrpInputData input = input("0000000003E8", "0348", "12345678", CryptogramDataType.DE55);
        TestWallet wallet = new TestWallet();
        MChipEngine engine = wallet.engine();
        // No authentication has happened yet, so the engine declines, and atc staying 0 shows no
        // valid context was opened.
        assertEquals("DECLINED", assertThrows(TransactionDeclinedException.class,
                () -> engine.processDsrp(input)).getMessage());
        assertEquals(0, wallet.atc);

        // This select leaves a contactless transaction open, and DSRP is refused until it is
        // stopped.
        engine.processApdu(TestWallet.hex("00A404000E325041592E5359532E444446303100"));
        assertEquals("DSRP_NOT_POSSIBLE_BECAUSE_TRANSACTION_MANAGER_IS_BUSY",
                assertThrows(TransactionDeclinedException.class, () -> engine.processDsrp(input)).getMessage());
        engine.stopContactlessTransaction();

        wallet.dsrp = false;
        // A fresh engine is built on the profile with DSRP support switched off.
        MChipEngine contactlessOnly = wallet.engine();
        assertEquals("ERROR_PROFILE_DOES_NOT_SUPPORT_DSRP_TRANSACTIONS",
                assertThrows(TransactionDeclinedException.class, () -> contactlessOnly.processDsrp(input)).getMessage());

        wallet.dsrp = true;
        wallet.authenticate();
        List<Advice> recommended = new ArrayList<>();
        // The seventh argument is a callback that receives the engine's advice and returns the
        // advice to apply; this one records the recommendation and always declines.
        MChipEngine walletDeclines = new MChipEngine(wallet.profile(), wallet.crypto, wallet.credentials, wallet.consent,
                wallet.cdCvm, wallet.listener, (advice, transaction, terminal) -> {
                    recommended.add(advice.getAdvice());
                    return Advice.DECLINE;
                }, null, null);
        assertEquals("DECLINED", assertThrows(TransactionDeclinedException.class,
                () -> walletDeclines.processDsrp(input)).getMessage());
        // The engine itself recommended PROCEED, so the decline comes only from the callback, and
        // atc still 0 means it came before any cryptogram.
        assertEquals(List.of(Advice.PROCEED), recommended);
        assertEquals(0, wallet.atc);
    }

    /**
     * Each getter parses its hex again on every call; the transaction type, date 250615 and
     * country code 0348 are fixed for all tests.
     */
    private static DsrpInputData input(String amount, String currency, String unpredictableNumber,
                                       CryptogramDataType type) {
        return new DsrpInputData() {
            public byte[] getAmount() { return TestWallet.hex(amount); }
            public byte[] getCurrencyCode() { return TestWallet.hex(currency); }
            public byte getTransactionType() { return 0; }
            public byte[] getUnpredictableNumber() { return TestWallet.hex(unpredictableNumber); }
            public CryptogramDataType getCryptogramType() { return type; }
            public byte[] getTransactionDate() { return TestWallet.hex("250615"); }
            public byte[] getCountryCode() { return TestWallet.hex("0348"); }
        };
    }

    /**
     * Parses only the TLV shapes the DE55 output uses here: tags of one or two bytes and
     * single-byte lengths. A later duplicate tag overwrites an earlier value.
     */
    private static Map<String, String> tlvs(byte[] data) {
        Map<String, String> tlvs = new LinkedHashMap<>();
        for (int i = 0; i < data.length; ) {
            // A first tag byte with all five low bits set takes a second byte, e.g. 9F in 9F36; 95
            // does not, so it stays one byte.
            int tagLength = (data[i] & 0x1F) == 0x1F ? 2 : 1;
            String tag = HEX.formatHex(data, i, i + tagLength);
            // Only the single-byte length form is read: 9F36 02 0002 gives length 2 and the next
            // tag starts 5 bytes later.
            int length = data[i + tagLength] & 0xFF;
            int start = i + tagLength + 1;
            tlvs.put(tag, HEX.formatHex(Arrays.copyOfRange(data, start, start + length)));
            i = start + length;
        }
        return tlvs;
    }
}
