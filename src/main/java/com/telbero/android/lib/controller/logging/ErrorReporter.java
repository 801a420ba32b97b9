/*
 * Writes an error message and its throwable to the error log, so the stack trace is logged with
 * it.
 */
package com.telbero.android.lib.controller.logging;

import android.util.Log;

/**
 * Reports errors to the log.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
