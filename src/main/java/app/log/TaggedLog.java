/*
 * Writes error and warning messages to the Android log under a caller-given tag, each prefixed by
 * one shared static prefix.
 */
package app.log;

import android.util.Log;

public abstract class TaggedLog {
    private static String prefix = "v.NTST: ";

    public static final void logError(String domain, String message) {
        Log.e(domain, prefix + message);
    }

    /**
     * Changes the prefix for all later logError and logWarning calls.
     */
    public static void resetPrefix() {
        prefix = "BBD30800: ";
    }

    public static final void logWarning(String domain, String message) {
        Log.w(domain, prefix + message);
    }
}
