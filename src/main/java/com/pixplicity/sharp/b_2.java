package com.pixplicity.sharp;

import android.util.Log;

/**
 * The app's log switch. {@link #a} is the debug flag (off by default): while it is off nothing is
 * logged, and the debug-only parts of the app stay hidden.
 */
public class b_2 {
    public static boolean a = false;

    /** Debug-level log line, written only while the debug flag is on. */
    public static void a(String tag, String msg) {
        if (a) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /** Info-level log line, written only while the debug flag is on. */
    public static void b(String tag, String msg) {
        if (a) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
