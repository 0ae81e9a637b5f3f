/*
 * Writes debug-level logcat lines. String.valueOf turns a null message into "null", so Log.d never
 * receives a null message.
 */
package debug.util.log;

import android.util.Log;

/**
 * The app's debug logger. Messages go to logcat at debug level, under "DebugLog" unless a tag is
 * given.
 */
public final class DebugLog {
    private static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
