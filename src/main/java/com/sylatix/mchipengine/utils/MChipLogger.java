/*
 * Wraps android.util.Log under one fixed tag. It builds each message with String.format, so a
 * literal '%' in a message must be written as '%%' even when no arguments are given.
 */
package com.sylatix.mchipengine.utils;

import android.util.Log;

public class MChipLogger {
    private String mTag;

    public MChipLogger(String tag) {
        mTag = tag;
    }

    public void d(String message, Object... arguments) {
        Log.d(mTag, String.format(message, arguments));
    }

    /**
     * The Throwable goes to Log.e so that its stack trace is logged with the message.
     */
    public void e(Throwable e, String message, Object... arguments) {
        Log.e(mTag, String.format(message, arguments), e);
    }

    public void e(String message, Object... arguments) {
        Log.e(mTag, String.format(message, arguments));
    }

    public void i(String message, Object... arguments) {
        Log.i(mTag, String.format(message, arguments));
    }

    public void v(String message, Object... arguments) {
        Log.v(mTag, String.format(message, arguments));
    }

    public void w(String message, Object... arguments) {
        Log.w(mTag, String.format(message, arguments));
    }

}
