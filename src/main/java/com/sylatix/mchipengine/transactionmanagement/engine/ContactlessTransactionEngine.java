package com.sylatix.mchipengine.transactionmanagement.engine;

import com.sylatix.mchipengine.apduprocessing.ApduCommandHandler;
import com.sylatix.mchipengine.apduprocessing.ApduCommandHandlerFactory;
import com.sylatix.mchipengine.apduprocessing.CommandContext;
import com.sylatix.mchipengine.apduprocessing.ResponseApdu;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.transactionmanagement.context.ContactlessTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.utils.MChipCountdownTimer;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

/**
 * This class manages the state of the contactless transaction.
 * It is responsible of the processing of all the ApduCommand in the
 * contactless transaction.
 */
public class ContactlessTransactionEngine extends TransactionEngine {

    /**
     * The between-APDU timer is built with a 2000 ms timeout and a 1000 ms interval. The callback
     * fires if no new command arrives within the timeout.
     */
    private static int APDU_INACTIVITY_TIMEOUT_MS = 2000;
    private static long APDU_INACTIVITY_INTERVAL_MS = 1000;

    /**
     * The contactless transaction context.
     */
    private ContactlessTransactionContext mTransactionContext;

    /**
     * The current state.
     * The engine is always NOT_SELECTED when it starts.
     */
    private State mCurrentState = State.NOT_SELECTED;
    private MChipLogger mLogger;
    private MChipCountdownTimer mBetweenApduTimer;

    /**
     * Instantiates a new contactless transaction engine.
     *
     * @param transactionContext the transaction context
     */
    public ContactlessTransactionEngine(TransactionContext transactionContext) {
        // The cast throws ClassCastException unless a ContactlessTransactionContext is passed in.
        mTransactionContext = (ContactlessTransactionContext) transactionContext;
        mLogger = MChipLoggerInstance.getInstance();

        mBetweenApduTimer = new MChipCountdownTimer(
                "BetweenApduTimer",
                APDU_INACTIVITY_TIMEOUT_MS,
                APDU_INACTIVITY_INTERVAL_MS,
                new MChipCountdownTimer.CountdownTimerCallback() {
                    @Override
                    public void onComplete() {
                        // The context's MChipEngineCallback must be set before the timer can
                        // expire, or this call fails.
                        mTransactionContext.getMChipEngineCallback().onNotReceivedApduWithinTimeLimit();
                    }
                }
        );
    }

    /**
     * Check all pre-conditions before starting the transaction.
     * For contactless, we always have the pre-requisite filled.
     *
     * @return true, if successful
     */
    @Override
    public boolean checkPreConditions() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.sylatix.mchipengine.transactionmanagement.engine.TransactionEngine#getTransactionContext()
     */
    @Override
    public TransactionContext getTransactionContext() {
        return mTransactionContext;
    }


    /**
     * Process apdu.
     * <p/>
     * The ApduCommandHandler will be created in ApduCommandHandlerFactory and executed.
     * Finally, the result of the execution will be returned.
     *
     * @param requestApdu the APDU command as byte[]
     * @return the response APDU
     * @throws MChipEngineException
     */
    public byte[] processApdu(byte[] requestApdu) throws MChipEngineException {

        // The timer is stopped while a command is handled, so handling time does not count as
        // inactivity. It is null after onTransactionEnding, so later commands run without it.
        if (mBetweenApduTimer != null) {
            mBetweenApduTimer.cancel();
        }

        ApduCommandHandler commandHandler =
                ApduCommandHandlerFactory.getCommandHandler(requestApdu,
                        new CommandContext(mTransactionContext, this));
        ResponseApdu responseApdu = commandHandler.execute();

        // The timer restarts only after execute returns. If the handler throws, it stays
        // cancelled.
        if (mBetweenApduTimer != null) {
            mBetweenApduTimer.start();
        }

        return responseApdu.getBytes();
    }

    public State getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(State currentState) {
        mCurrentState = currentState;

        // A null state throws NullPointerException here, after the field has already been
        // assigned.
        mLogger.i("Set engine state: %s", currentState.toString());
    }

    @Override
    public void onTransactionEnding() {
        super.onTransactionEnding();

        if (mBetweenApduTimer != null) {
            mBetweenApduTimer.cancel();
            // With the timer set to null, processApdu skips it for the rest of this engine's life.
            mBetweenApduTimer = null;
        }
    }

    public enum State {
        NOT_SELECTED,
        SELECTED,
        INITIATED

    }
}
