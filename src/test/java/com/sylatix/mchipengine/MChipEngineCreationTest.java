/*
 * Checks MChipEngine construction from TestWallet profiles. A good profile answers the select
 * command with the wallet's PPSE FCI, and an additional PDOL entry lengthens the PDOL that the AID
 * select returns. A null profile and a missing PPSE FCI are refused, and a profile without
 * contactless answers selects with 6500.
 */
package com.sylatix.mchipengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sylatix.mchipengine.walletinterface.walletexceptions.InvalidProfileException;

import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MChipEngineCreationTest {

    @Test
    public void createsAnEngineFromAGoodProfileWithItsAdditionalPdolAndRefusesBadInput() throws Exception {
        TestWallet wallet = new TestWallet();
        MChipEngine engine = wallet.engine();
        // The expected reply is the wallet's PPSE FCI followed by status 9000.
        byte[] response = engine.processApdu(TestWallet.hex("00A404000E325041592E5359532E444446303100"));
        // Stopping ends the contactless transaction this select opened.
        engine.stopContactlessTransaction();
        assertEquals(HexFormat.of().formatHex(wallet.ppseFci) + "9000", HexFormat.of().formatHex(response));

        assertThrows(InvalidProfileException.class, () -> new MChipEngine(null, wallet.crypto, wallet.credentials,
                wallet.consent, wallet.cdCvm, wallet.listener, null, null, null));

        // The eighth argument appends UDOL's 9F6A entry to the PDOL.
        MChipEngine withAdditionalPdolEntry = new MChipEngine(wallet.profile(), wallet.crypto, wallet.credentials,
                wallet.consent, wallet.cdCvm, wallet.listener, null, TestWallet.UDOL, null);
        String selectAid = HexFormat.of().withUpperCase().formatHex(
                withAdditionalPdolEntry.processApdu(TestWallet.hex("00A4040007" + TestWallet.AID + "00")));
        withAdditionalPdolEntry.stopContactlessTransaction();
        // The PDOL length 0x15 = 21 bytes is the six profile entries at 3 bytes each (18) plus the
        // appended 9F6A 04 entry (3).
        assertTrue(selectAid, selectAid.endsWith("9F38159F02065F2A029F1A029F35019F33039F7E019F6A049000"));

        wallet.ppseFci = null;
        InvalidProfileException refusal = assertThrows(InvalidProfileException.class, wallet::engine);
        assertEquals("ERROR_MISSING_PPSE_FCI", refusal.getMessage());

        // ppseFci is still null here, yet the engine is built, so the PPSE FCI is only required
        // while contactless is supported.
        wallet.contactless = false;
        assertEquals("6500", HexFormat.of().formatHex(
                wallet.engine().processApdu(TestWallet.hex("00A404000E325041592E5359532E444446303100"))));
    }
}
