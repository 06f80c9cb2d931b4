package com.sylatix.mchipengine.utils;

import android.util.Log;

/**
 * Wraps android Log under one fixed tag.
 */
public class MChipLogger {

	private String mTag;
	
	public MChipLogger(String tag) {
		mTag = tag;
	}

	/**
	 * message is a String.format pattern, so a literal percent sign must be written as %%.
	 */
	public void d(String message, Object... params) {
		Log.d(mTag, String.format(message, params));
	}

	public void e(Throwable throwable, String message, Object... params) {
		Log.e(mTag, String.format(message, params), throwable);
	}
	
	public void e(String message, Object... params) {
		Log.e(mTag, String.format(message, params));
	}

	public void i(String message, Object... params) {
		Log.i(mTag, String.format(message, params));
	}
	
	public void v(String message, Object... params) {
		Log.v(mTag, String.format(message, params));
	}

	public void w(String message, Object... params) {
		Log.w(mTag, String.format(message, params));
	}
}
