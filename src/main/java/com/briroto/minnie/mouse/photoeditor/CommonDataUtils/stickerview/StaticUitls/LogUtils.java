/*
 * Thin wrappers over android.util.Log with no state. Message methods log at debug level under the
 * caller's tag. Exception methods log at error level with the stack trace, under either a fixed
 * tag or one the caller gives.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.util.Log;

/**
 * Logging for the whole app. The screens use several names for the same two jobs: a tagged
 * message, and an exception with its stack trace.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void log(String tag, String message) {
        // All five message names, logInfo included, log at debug level, so they filter alike.
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) { log(tag, message); }

    public static void d(String tag, String message) { log(tag, message); }

    public static void logDebug(String tag, String message) { log(tag, message); }

    public static void logInfo(String tag, String message) { log(tag, message); }

    public static void logException(Throwable e) {
        // String.valueOf prints null rather than failing when e is null.
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logError(Throwable e) { logException(e); }

    public static void printError(Throwable e) { logException(e); }

    public static void printException(Throwable e) { logException(e); }

    /** Logs e under the tag where, the name of the step that failed. */
    public static void logError(Context context, String where, Throwable e) {
        // context is not used.
        Log.e(where, String.valueOf(e), e);
    }

    public static void reportError(Context context, String where, Throwable e) { logError(context, where, e); }

    public static void reportException(Context context, String where, Throwable e) { logError(context, where, e); }
}
