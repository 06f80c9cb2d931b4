package com.sylatix.mchipengine.errors;

/**
 * Exception used to make the engine faulty
 */
public final class EngineFaultException extends Exception {

}
