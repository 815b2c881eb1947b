/*
 * Holds at most one loaded AdMob app-open ad for the unlock path, and the caller's callback
 * decides what its close means. loadAd fetches an ad unless the user is subscribed, one is already
 * held or a load is still pending. Callers check isAdAvailable before calling show, which hands
 * the ad off once and then starts loading the next.
 */
package pixel.art.paint.color.by.number.draw.ad.admob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import pixel.art.paint.color.by.number.draw.App;

/**
 * One AdMob app-open ad kept for the unlock path (AdCoordinator.showAppOpenOrRewarded); the
 * launch and return ads are AppOpenManager's.
 */
public class AppOpenAdManager {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/4444444444";
    private static AppOpenAdManager instance;
    private AppOpenAd appOpenAd;
    private boolean loading = false;

    public static synchronized AppOpenAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppOpenAdManager();
        }
        return instance;
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && !App.getInstance().isSubscribed();
    }

    public void loadAd() {
        // The loading flag covers the time between the request and either callback, so repeated
        // calls while a load is pending do nothing.
        if (App.getInstance().isSubscribed() || appOpenAd != null || loading) return;
        loading = true;
        AppOpenAd.load(App.getAppContext(), AD_UNIT_ID, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                        loading = false;
                    }

                    @Override public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Clearing the flag on failure lets the next loadAd call try again;
                        // nothing here retries on its own.
                        loading = false;
                    }
                });
    }

    /**
     * Shows the loaded ad once; a new one is loaded for next time.
     */
    public void show(Activity activity, FullScreenContentCallback callback) {
        // Expects a loaded ad, that is, isAdAvailable returned true just before.
        AppOpenAd ad = appOpenAd;
        // Cleared before showing so isAdAvailable turns false at once and this ad cannot be shown
        // twice; it also lets the loadAd call below pass its null check.
        appOpenAd = null;
        ad.setFullScreenContentCallback(callback);
        ad.show(activity);
        loadAd();
    }
}
