package app.reader.response;

import android.util.Log;

/**
 * Wrapper class for logging
 * This can be disabled, or the log filter can be changed to prevent the app user's data from being
 * logged such as during read operations.
 */
class Logger {
    /**
     * Global switch. When false, log() and the raw byte dump in SerialConnection print nothing.
     */
    public static boolean enabled = true;

    public static void log (final String tag, final String msg) {
        if (enabled && Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }
}
