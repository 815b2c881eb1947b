package pixel.art.paint.color.by.number.draw.ad;

import android.app.Activity;
import android.content.Context;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ad.admob.InterstitialManager;

/**
 * When to show the full (interstitial) ad: never to subscribers, at most once per
 * INTERVAL_MINUTES, a window that a reward also restarts ("FULL_AD_INTERVAL"), and on resume not
 * at the first open after a start ("FULL_AD_OPEN_CNT", reset by the splash).
 */
public class FullAdManager {
    public static final int INTERVAL_MINUTES = 2;
    private static FullAdManager instance;

    public static synchronized FullAdManager getInstance() {
        if (instance == null) {
            instance = new FullAdManager();
        }
        return instance;
    }

    public static FullAdManager getInstance(Context context) {
        return getInstance();
    }

    public boolean shouldLoad() {
        return !App.getInstance().isSubscribed() && !interstitial().isReady();
    }

    public void load() {
        interstitial().loadAd();
    }

    /**
     * The check on leaving or finishing a picture; a true answer starts the next window.
     */
    public boolean canShowFullAd(Activity activity) {
        return !App.getInstance().isSubscribed() && interstitial().isReady()
                && AdTimer.isTimeUpByMinute(INTERVAL_MINUTES, "FULL_AD_INTERVAL");
    }

    /**
     * Counts the opens since the start; from the second on, the same check as canShowFullAd.
     */
    public boolean tryShowFullAdOnResume(Activity activity) {
        int count = App.getInstance().readInt("FULL_AD_OPEN_CNT", 0) + 1;
        App.getInstance().writeInt("FULL_AD_OPEN_CNT", count);
        return count > 1 && canShowFullAd(activity);
    }

    public boolean showFullAdByType(Activity activity) {
        return interstitial().showAd(activity);
    }

    private InterstitialManager interstitial() {
        return InterstitialManager.getInstance(App.getAppContext());
    }
}
