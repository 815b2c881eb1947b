/*
 * Keeps one loaded interstitial and shows it once. showAd refuses when none is ready, when
 * AdCoordinator's isAdShowing flag says a full-screen ad is up, or when there is no activity. Its
 * callback writes that same shared flag, so interstitials and rewarded shows block each other. A
 * new ad is loaded after a dismissal, but not after a failed show.
 */
package pixel.art.paint.color.by.number.draw.ad.admob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ad.AdCoordinator;

/**
 * One AdMob interstitial, the full ad FullAdManager shows; reloaded after each show.
 */
public class InterstitialManager {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/5555555555";
    private static InterstitialManager instance;
    private InterstitialAd interstitialAd;
    private boolean loading = false;

    public static synchronized InterstitialManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialManager();
        }
        return instance;
    }

    public boolean isReady() {
        return interstitialAd != null && !App.getInstance().isSubscribed();
    }

    public void loadAd() {
        // Skips subscribers, a held ad and a pending load; either callback clears the loading
        // flag, so a failed load can be retried by the next call.
        if (App.getInstance().isSubscribed() || interstitialAd != null || loading) return;
        loading = true;
        InterstitialAd.load(App.getAppContext(), AD_UNIT_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        loading = false;
                    }

                    @Override public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        loading = false;
                    }
                });
    }

    /**
     * False when none is loaded or another full-screen ad is on screen.
     */
    public boolean showAd(Activity activity) {
        if (!isReady() || AdCoordinator.getInstance().isAdShowing || activity == null) return false;
        InterstitialAd ad = interstitialAd;
        // Taken out of the field before showing so isReady turns false at once and a second showAd
        // call cannot reuse it.
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override public void onAdShowedFullScreenContent() {
                // The shared flag turns true only once the SDK reports the ad on screen, not when
                // showAd is called.
                AdCoordinator.getInstance().isAdShowing = true;
            }

            @Override public void onAdDismissedFullScreenContent() {
                AdCoordinator.getInstance().isAdShowing = false;
                // The field was emptied at show time, so this fetches the next ad; loadAd's own
                // checks skip it for subscribers.
                loadAd();
            }

            @Override public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                AdCoordinator.getInstance().isAdShowing = false;
            }
        });
        ad.show(activity);
        return true;
    }
}
