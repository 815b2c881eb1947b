package pixel.art.paint.color.by.number.draw.ad;

import pixel.art.paint.color.by.number.draw.App;

/**
 * Time windows for ads and offers. Each key holds the time (ms) it was last marked, 0 when never.
 */
public class AdTimer {

    /**
     * True once the given minutes have passed since the time under key (always, if never
     * marked); the key is then marked now, so the next window starts.
     */
    public static boolean isTimeUpByMinute(long minutes, String key) {
        long now = System.currentTimeMillis();
        if (now - App.getInstance().readLong(key, 0L) < minutes * 60 * 1000L) {
            return false;
        }
        markNow(key);
        return true;
    }

    public static void markNow(String key) {
        App.getInstance().writeLong(key, System.currentTimeMillis());
    }

    /**
     * True while one of the app's own full-screen ads is on screen.
     */
    public static boolean getAdShowStatus() {
        return AdCoordinator.getInstance().isAdShowing;
    }
}
