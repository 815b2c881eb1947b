package pixel.art.paint.color.by.number.draw.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The installed app's version, as the screens show it and the server requests send it. */
public class AppInfoHelper {

    /** versionName of this app, "" when unknown. */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** versionCode of the package pkg, 0 when it is not installed. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context, String pkg) {
        PackageInfo info = getPackageInfo(context, pkg);
        return info == null ? 0 : info.versionCode;
    }

    /** This app's version code as text (sent with the page list request, kept to spot a new version). */
    public static String getAppVersion(Context context) {
        return String.valueOf(getVersionCode(context, context.getPackageName()));
    }

    /** This app's version name (sent with the banner list request). */
    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    private static PackageInfo getPackageInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
