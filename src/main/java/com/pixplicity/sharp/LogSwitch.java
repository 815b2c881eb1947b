package com.pixplicity.sharp;

import android.util.Log;

/**
 * The app's log switch. {@link #debug} is the debug flag (off by default): while it is off nothing is
 * logged, and the debug-only parts of the app stay hidden.
 */
public class LogSwitch {
    public static boolean debug = false;

    /** Debug-level log line, written only while the debug flag is on. */
    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /** Info-level log line, written only while the debug flag is on. */
    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
