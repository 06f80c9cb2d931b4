/*
 * Declares one no-argument, no-result wipe method for implementing types to provide.
 */
package com.sylatix.mchipengine.utils;

public interface Wipeable {
	public void wipe();
}
