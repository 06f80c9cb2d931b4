/*
 * Drives whole taps through MChipEngine.processApdu with hex APDUs, then checks the parsed
 * responses and the log or abort that reaches TestWallet's queues from a background thread.
 * generateAc sends SELECT, GET PROCESSING OPTIONS, two READ RECORDs and GENERATE AC in that order,
 * and ok demands status 9000 at every step.
 */
package com.sylatix.mchipengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.AbortReason;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeyType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TransactionOutcome;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.ContactlessLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactlessPaymentTest {

    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final String SELECT_AID = "00A4040007" + TestWallet.AID + "00";

    @Test
    public void authorizesATapWithAndWithoutCda() throws Exception {
        TestWallet wallet = new TestWallet();
        // P1 80 requests an ARQC; CID (9F27) 80 confirms one, and ATC 0001 marks the fresh
        // wallet's first transaction.
        Map<String, byte[]> plain = generateAc(wallet.engine(), TestWallet.terminal(), "80");
        assertEquals("80", HEX.formatHex(plain.get("9F27")));
        assertEquals("0001", HEX.formatHex(plain.get("9F36")));
        assertEquals(8, plain.get("9F26").length);
        assertEquals(18, plain.get("9F10").length);
        assertTrue(take(wallet.logs, TransactionOutcome.AUTHORIZE_ONLINE).getTransactionId().length > 0);

        TestWallet cdaWallet = new TestWallet().withCda();
        Map<String, byte[]> cda = generateAc(cdaWallet.engine(), TestWallet.terminal(), "90");
        assertEquals("80", HEX.formatHex(cda.get("9F27")));
        // The public-key operation recovers the signed block; its leading 6A keeps toByteArray
        // from adding a sign byte, so n equals the modulus length.
        byte[] recovered = new BigInteger(1, cda.get("9F4B")).modPow(cdaWallet.iccPublicKey.getPublicExponent(),
                cdaWallet.iccPublicKey.getModulus()).toByteArray();
        int n = recovered.length;
        assertEquals("6A05", HEX.formatHex(recovered, 0, 2));
        assertEquals("BC", HEX.formatHex(recovered, n - 1, n));
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // The block is header and format, data, a 20-byte SHA-1 hash, then trailer BC; for a
        // 128-byte modulus the hashed data is bytes 1 to 106 (n - 22 of them), the hash sits at
        // 107 to 126, and the terminal's unpredictable number is hashed after the data.
        sha1.update(recovered, 1, n - 22);
        sha1.update(TestWallet.hex("12345678"));
        assertArrayEquals(sha1.digest(), Arrays.copyOfRange(recovered, n - 21, n - 1));
        take(cdaWallet.logs, TransactionOutcome.AUTHORIZE_ONLINE);
    }

    @Test
    public void returnsCvc3sOnAMagstripeTap() throws Exception {
        TestWallet wallet = new TestWallet();
        MChipEngine engine = wallet.engine();
        ok(engine, SELECT_AID);
        ok(engine, "80A8000011830F" + pdolData(TestWallet.terminal()) + "00");
        // P2 0C addresses SFI 1 (0x0C >> 3), with P1 as the record number; the 14 used in
        // generateAc addresses SFI 2.
        ok(engine, "00B2010C00");
        Map<String, byte[]> tags = template77(ok(engine, "802A8E800400000899" + "00"));
        assertEquals(2, tags.get("9F61").length);
        assertEquals(2, tags.get("9F60").length);
        byte[] md = wallet.crypto.computeCvc3(TestWallet.hex("2222" + "00000899" + "0001"), KeyType.MD);
        // Takes the last two bytes of the MD result as an unsigned number, reduced modulo 1000:
        // 0x1234 gives 4660 % 1000 = 660, which must equal the 9F36 value read as an unsigned
        // integer.
        assertEquals(((md[6] & 0xFF) << 8 | md[7] & 0xFF) % 1000, new BigInteger(1, tags.get("9F36")).intValue());
        take(wallet.logs, TransactionOutcome.AUTHORIZE_ONLINE);
    }

    @Test
    public void declinesAnAacRequestOrAnotherSecondTapAndAuthorizesTheSameSecondTapAfterAuthentication() throws Exception {
        TestWallet wallet = new TestWallet();
        MChipEngine engine = wallet.engine();
        assertEquals("00", HEX.formatHex(generateAc(engine, TestWallet.terminal(), "00").get("9F27")));
        take(wallet.logs, TransactionOutcome.DECLINE_BY_CARD);

        Map<String, String> highValue = TestWallet.terminal();
        // With these CVM Results (9F34), an unauthenticated ARQC request ends in an AAC and
        // WALLET_ACTION_REQUIRED.
        highValue.put("9F34", "010002");
        assertEquals("00", HEX.formatHex(generateAc(engine, highValue, "80").get("9F27")));
        take(wallet.logs, TransactionOutcome.WALLET_ACTION_REQUIRED);
        wallet.authenticate();
        Map<String, String> otherAmount = new HashMap<>(highValue);
        // After authenticating, a retry with a different amount authorized (9F02) is declined
        // rather than taken as the second tap.
        otherAmount.put("9F02", "000000002000");
        assertEquals("00", HEX.formatHex(generateAc(engine, otherAmount, "80").get("9F27")));
        take(wallet.logs, TransactionOutcome.DECLINE_BY_CARD);

        // With the flag cleared the same tap stops for the wallet again; only the retry with
        // identical terminal data after authenticate receives the ARQC.
        wallet.authenticated = false;
        assertEquals("00", HEX.formatHex(generateAc(engine, highValue, "80").get("9F27")));
        take(wallet.logs, TransactionOutcome.WALLET_ACTION_REQUIRED);
        wallet.authenticate();
        assertEquals("80", HEX.formatHex(generateAc(engine, highValue, "80").get("9F27")));
        take(wallet.logs, TransactionOutcome.AUTHORIZE_ONLINE);
    }

    @Test
    public void reportsAWalletStopAndAnIdleTerminalAsAborts() throws Exception {
        TestWallet wallet = new TestWallet();
        MChipEngine engine = wallet.engine();
        ok(engine, SELECT_AID);
        engine.stopContactlessTransaction();
        assertEquals(AbortReason.WALLET_CANCEL_REQUEST, poll(wallet.aborts).reason());

        // A new SELECT followed by no further command is expected to abort with TERMINAL_ERROR
        // within poll's five seconds, and neither abort writes a completion log.
        ok(engine, SELECT_AID);
        assertEquals(AbortReason.TERMINAL_ERROR, poll(wallet.aborts).reason());
        assertTrue(wallet.logs.isEmpty());
    }

    /**
     * GPO Lc 11 covers tag 83, length 0F and the 15 bytes of PDOL data; GENERATE AC Lc 21 is the
     * 33 bytes of CDOL1 data, the sum of its entry lengths.
     */
    private static Map<String, byte[]> generateAc(MChipEngine engine, Map<String, String> terminal, String p1) {
        ok(engine, SELECT_AID);
        ok(engine, "80A8000011830F" + pdolData(terminal) + "00");
        ok(engine, "00B2010C00");
        ok(engine, "00B2011400");
        return template77(ok(engine, "80AE" + p1 + "0021" + HEX.formatHex(TestWallet.dolData(TestWallet.CDOL1, terminal)) + "00"));
    }

    private static String pdolData(Map<String, String> terminal) {
        return HEX.formatHex(TestWallet.dolData(TestWallet.PDOL, terminal));
    }

    private static byte[] ok(MChipEngine engine, String command) {
        byte[] response = engine.processApdu(TestWallet.hex(command));
        assertEquals(command, "9000", HEX.formatHex(response, response.length - 2, response.length));
        return Arrays.copyOf(response, response.length - 2);
    }

    private static Map<String, byte[]> template77(byte[] data) {
        return tlvs(tlvs(data).get("77"));
    }

    private static Map<String, byte[]> tlvs(byte[] data) {
        Map<String, byte[]> tags = new HashMap<>();
        for (int i = 0; i < data.length; ) {
            // A first tag byte whose low five bits are all set takes a second byte: 9F & 1F = 1F
            // makes 9F27 two bytes, while 77 & 1F = 17 keeps 77 at one.
            int tagEnd = i + ((data[i] & 0x1F) == 0x1F ? 2 : 1);
            String tag = HEX.formatHex(data, i, tagEnd);
            int length = data[tagEnd] & 0xFF;
            i = tagEnd + 1;
            // Above 80, the low seven bits count the length bytes that follow: 81 B4 means a
            // length of 180.
            if (length > 0x80) {
                int lengthBytes = length & 0x7F;
                length = new BigInteger(1, Arrays.copyOfRange(data, i, i + lengthBytes)).intValue();
                i += lengthBytes;
            }
            tags.put(tag, Arrays.copyOfRange(data, i, i + length));
            i += length;
        }
        return tags;
    }

    private static ContactlessLog take(BlockingQueue<ContactlessLog> logs, TransactionOutcome outcome)
            throws InterruptedException {
        ContactlessLog log = poll(logs);
        assertEquals(outcome, log.getTransactionOutcome());
        return log;
    }

    /**
     * Blocks up to five seconds for the background callback; a null result fails the test.
     */
    private static <T> T poll(BlockingQueue<T> queue) throws InterruptedException {
        T value = queue.poll(5, TimeUnit.SECONDS);
        assertNotNull(value);
        return value;
    }
}
