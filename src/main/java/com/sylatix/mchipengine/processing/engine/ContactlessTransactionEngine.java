package com.sylatix.mchipengine.processing.engine;

import com.sylatix.mchipengine.apduprocessing.ApduResponse;
import com.sylatix.mchipengine.apduprocessing.CommandRegistry;
import com.sylatix.mchipengine.apduprocessing.ResponseContext;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.transaction.BaseTransaction;
import com.sylatix.mchipengine.transaction.ContactlessTransaction;
import com.sylatix.mchipengine.utils.MChipCountdownTimer;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipLogger;

/**
 * The contactless transaction engine, processing the APDUs of a contactless transaction.
 */
public final class ContactlessTransactionEngine extends TransactionEngine {

    private ContactlessTransaction transaction;

    public enum State {
        NOT_SELECTED,
        SELECTED,
        INITIATED
    }

    public State state = State.NOT_SELECTED;

    private MChipLogger logger;

    private MChipCountdownTimer timer;

    /**
     * Timeout and interval in milliseconds for the between-APDU timer built in the constructor.
     */
    private static int TIMEOUT_MS = 2000;
    private static long INTERVAL_MS = 1000;

    /**
     * Instantiates a new contactless transaction engine.
     *
     * @param baseTransaction the base transaction
     */
    public ContactlessTransactionEngine(BaseTransaction baseTransaction) {
        this.transaction = (ContactlessTransaction) baseTransaction;
        this.logger = MChipLoggerInstance.getInstance();
        // On timeout the transaction's eventListener is notified; the factory sets that to the
        // transaction event listener.
        this.timer = new MChipCountdownTimer("BetweenApduTimer", TIMEOUT_MS, INTERVAL_MS,
                new MChipCountdownTimer.CountdownTimerCallback() {
                    @Override
                    public void onComplete() {
                        transaction.eventListener.onNotReceivedApduWithinTimeLimit();
                    }
                });
    }

    @Override
    public boolean checkAssessment() {
        return true;
    }

    @Override
    public BaseTransaction getTransaction() {
        return this.transaction;
    }

    /**
     * Processes a command APDU.
     *
     * @param apdu the apdu
     * @return the response bytes
     * @throws EngineException the engine exception
     */
    public byte[] processApdu(byte[] apdu) throws EngineException {

        // The timer is stopped while a command runs so that command's own processing isn't counted
        // as a gap between APDUs. It is restarted only after execute returns, so an exception
        // leaves it stopped.
        if (timer != null) {
            timer.cancel();
        }

        ResponseContext cdApduResponseContext =
                new ResponseContext(this.transaction, this);

        // get the correct command from the APDU instruction bytes and execute it
        ApduResponse response = CommandRegistry.create(apdu, cdApduResponseContext).getResponse();

        // start timer once again
        if (timer != null) {
            timer.start();
        }

        return response.data.getBytes();
    }

    /**
     * Sets the state.
     *
     * @param state the new state
     */
    public void setState(State state) {
        this.state = state;

    }

    @Override
    public void release() {
        super.release();
        // Nulling the timer makes later processApdu and release calls skip it, so release can be
        // called more than once.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
