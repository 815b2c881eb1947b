package pixel.art.paint.color.by.number.draw.common;

import android.content.Context;
import android.util.Log;

/** Records the app's usage events; with no analytics service here they go to the log. */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void logEvent(Context context, String event, String value) {
        Log.i(TAG, "event " + event + " " + value);
    }

    /** A screen was opened; screenClass names its class. */
    public static void logScreen(Context context, String screen, String screenClass) {
        Log.i(TAG, "screen " + screen + " " + screenClass);
    }

    /** A page inside a screen was shown. */
    public static void logPage(Context context, String page, String screenClass) {
        Log.i(TAG, "page " + page + " " + screenClass);
    }
}
