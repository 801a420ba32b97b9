/*
 * Forwards info, debug, warn and verbose messages to the matching android.util.Log level under the
 * caller's tag.
 */
package com.telbero.android.lib.controller.logging;

import android.util.Log;

/**
 * The library's log, over android.util.Log. The forms with a flag log the same way.
 */
public final class Logger {

    private Logger() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg, boolean flag) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, boolean flag) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * verbose has only the three-argument form, so every caller passes a flag.
     */
    public static void verbose(String tag, String msg, boolean flag) {
        Log.v(tag, msg);
    }
}
