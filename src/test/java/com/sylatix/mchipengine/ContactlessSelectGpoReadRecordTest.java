/*
 * Checks the exact bytes the engine returns to PPSE, SELECT AID, GET PROCESSING OPTIONS and READ
 * RECORD, as well as the status word, incident and single error log line each rejected command
 * produces. gpo, send and sw build the commands and cut each response down to hex or to its status
 * word.
 */
package com.sylatix.mchipengine;

import static com.sylatix.mchipengine.TestWallet.tlv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactlessSelectGpoReadRecordTest {

    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final String PPSE = "00A404000E325041592E5359532E444446303100";
    private static final String SELECT_AID = "00A4040007A000000004101000";
    private static final String CDOL1 = "9F02069F03069F1A0295055F2A029A039C019F37049F35019F3403";

    /**
     * Wraps the PDOL data in tag 83 and sets Lc to half its hex length: 15 bytes of data give 83
     * 0F and Lc 11.
     */
    private static String gpo(String pdolData) {
        String data = tlv("83", pdolData);
        return "80A80000" + String.format("%02X", data.length() / 2) + data + "00";
    }

    private static String send(MChipEngine engine, String apdu) {
        return HEX.formatHex(engine.processApdu(TestWallet.hex(apdu)));
    }

    private static String sw(MChipEngine engine, String apdu) {
        String response = send(engine, apdu);
        return response.substring(response.length() - 4);
    }

    @Test
    public void selectGpoAndReadRecordReturnTheProfileData() throws Exception {
        TestWallet wallet = new TestWallet();
        MChipEngine engine = wallet.engine();
        String pdolData = HEX.formatHex(TestWallet.dolData(TestWallet.PDOL, TestWallet.terminal()));

        assertEquals(HEX.formatHex(wallet.ppseFci) + "9000", send(engine, PPSE));
        // The FCI wraps the DF name and the profile's template, and the engine writes the PDOL as
        // 9F38 after the 50 and 87 entries.
        assertEquals(tlv("6F", tlv("84", TestWallet.AID) + tlv("A5", tlv("50", "4D415354455243415244") + tlv("87", "01")
                + tlv("9F38", "9F02065F2A029F1A029F35019F33039F7E01")))
                + "9000", send(engine, SELECT_AID));
        // Each AFL entry is four bytes: 08 01 01 00 reads record 1 of SFI 1 and 10 01 01 00 reads
        // record 1 of SFI 2, with no records for offline authentication.
        assertEquals(tlv("77", tlv("82", "1880") + tlv("94", "0801010010010100")) + "9000", send(engine, gpo(pdolData)));
        // The CDOL1 (8C) comes last, added by the engine from the record's DOL list.
        assertEquals(tlv("70", tlv("5A", "5413330089010434") + tlv("5F24", "301231") + tlv("5F34", "01")
                + tlv("9F42", "0840") + tlv("8C", CDOL1)) + "9000", send(engine, "00B2011400"));
        engine.stopContactlessTransaction();
    }

    @Test
    public void errorsGiveTheirStatusWordsAnIncidentAndALogLine() throws Exception {
        List<String> lines = new ArrayList<>();
        MChipLoggerInstance.setInstance(new MChipLogger("test") {
            @Override
            public void e(String message, Object... arguments) {
                lines.add(String.format(message, arguments));
            }
        });
        try {
            TestWallet wallet = new TestWallet();
            MChipEngine engine = wallet.engine();
            String pdolData = HEX.formatHex(TestWallet.dolData(TestWallet.PDOL, TestWallet.terminal()));

            // GET DATA is unsupported (6D00), GPO before any SELECT fails the conditions of use
            // (6985), an unknown AID is not found (6A82), and record 3 of SFI 1 does not exist
            // (6A83).
            assertEquals("6D00", sw(engine, "00CA9F3600"));
            assertEquals("6985", sw(engine, gpo(pdolData)));
            assertEquals("6A82", sw(engine, "00A4040007A000000004999900"));
            assertEquals("9000", sw(engine, SELECT_AID));
            assertEquals("6A83", sw(engine, "00B2030C00"));

            Set<String> reasons = new HashSet<>();
            // There is one incident per rejected command; comparing them as a set avoids assuming
            // their order, and none of them counts as an abort.
            for (int i = 0; i < 4; i++) {
                reasons.add(wallet.incidents.poll(5, TimeUnit.SECONDS).getMessage());
            }
            assertEquals(Set.of("INSTRUCTION_CODE_NOT_SUPPORTED", "CONDITIONS_OF_USE_NOT_SATISFIED", "FILE_NOT_FOUND",
                    "RECORD_NOT_FOUND"), reasons);
            assertNull(wallet.aborts.poll(200, TimeUnit.MILLISECONDS));
            for (String reason : reasons) {
                assertEquals(1, lines.stream().filter(("Error during process APDU: " + reason)::equals).count());
            }
            engine.stopContactlessTransaction();
        } finally {
            // Kept in finally so the capturing logger is replaced even when an assertion fails.
            MChipLoggerInstance.setInstance(null);
        }
    }

    @Test
    public void headerChecksPdolLengthAndSfiAbove15() throws Exception {
        TestWallet wallet = new TestWallet();
        wallet.secondRecordSfi = 17;
        MChipEngine engine = wallet.engine();
        String pdolData = HEX.formatHex(TestWallet.dolData(TestWallet.PDOL, TestWallet.terminal()));

        // CLA 80 on SELECT gives 6E00, and P1 0C gives 6A86.
        assertEquals("6E00", sw(engine, "80" + PPSE.substring(2)));
        assertEquals("6A86", sw(engine, "00A40C00" + PPSE.substring(8)));
        // Lc 0E announces 14 bytes but 15 follow, giving 6700; the GPO with its first byte dropped
        // is one byte short of the PDOL and gets 6700 as well.
        assertEquals("6700", sw(engine, "00A404000E325041592E5359532E44444630313100"));
        assertEquals("9000", sw(engine, SELECT_AID));
        assertEquals("6700", sw(engine, gpo(pdolData.substring(2))));
        // P2 8C addresses SFI 17 (0x8C >> 3), set through secondRecordSfi above, so an SFI above
        // 15 is read.
        assertEquals("9000", sw(engine, "00B2018C00"));
        engine.stopContactlessTransaction();
    }
}
