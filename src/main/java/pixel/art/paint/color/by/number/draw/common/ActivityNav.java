package pixel.art.paint.color.by.number.draw.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Starts the app's screens and the outside apps it hands links and mail to. */
public class ActivityNav {

    public static void start(Context context, Class<?> cls) {
        start(context, cls, null);
    }

    /** Starts cls with the given extras; from a non-activity context it starts a new task. */
    public static void start(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        launch(context, intent);
    }

    /** Opens url in whatever app views it (the browser). */
    public static boolean openUrl(Context context, String url) {
        return launch(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens url in the Play Store app; false when that app is not there. */
    public static boolean openMarket(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.android.vending");
        return launch(context, intent);
    }

    /** Opens a mail app with a new mail to address. */
    public static boolean sendEmail(Context context, String address) {
        return launch(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    private static boolean launch(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
