package com.sylatix.mchipengine.errors;

/**
 * Exception signalling that the engine is in a faulty state
 */
public final class EngineStateException extends Exception {

}
