package com.sylatix.mchipengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sylatix.mchipengine.walletinterface.walletexceptions.InvalidProfileException;

import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MChipEngineCreationTest {

    @Test
    public void createsAnEngineFromAGoodProfileAndRefusesBadInput() throws Exception {
        TestWallet wallet = new TestWallet();
        MChipEngine engine = wallet.engine();
        byte[] response = engine.processApdu(TestWallet.hex("00A404000E325041592E5359532E444446303100"));
        engine.stopContactlessTransaction();
        assertEquals(HexFormat.of().formatHex(wallet.ppseFci) + "9000", HexFormat.of().formatHex(response));

        assertThrows(InvalidProfileException.class, () -> new MChipEngine(null, wallet.crypto, wallet.credentials,
                wallet.consent, wallet.cdCvm, wallet.listener, null, null, null));

        wallet.ppseFci = null;
        InvalidProfileException refusal = assertThrows(InvalidProfileException.class, wallet::engine);
        assertEquals("ERROR_MISSING_PPSE_FCI", refusal.getMessage());
    }
}
