/*
 * Gives static shortcuts to android.util.Log with one method per priority and an overload of error
 * that also logs a throwable.
 */
package com.evdarix.foundation.log;

import android.util.Log;

/**
 * Static log calls of the app and its libraries, each with a tag and a message, written to the
 * Android log.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        // String.valueOf turns a null message into the text "null", so callers may pass null.
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }

    /** A plain informational line. */
    public static void log(String tag, String message) {
        // Writes at info priority, the same as info.
        info(tag, message);
    }
}
