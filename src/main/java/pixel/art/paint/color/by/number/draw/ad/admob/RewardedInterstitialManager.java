package pixel.art.paint.color.by.number.draw.ad.admob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.lang.ref.WeakReference;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ad.AdCoordinator;

/**
 * One AdMob rewarded interstitial (the unlock countdown's and the paint screen's first reward
 * source). Its shows run through AdCoordinator, which numbers them and posts the reward events.
 * No load once the day's reward count is used up (App.shouldShowRewardAd).
 */
public class RewardedInterstitialManager {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/6666666666";
    private static RewardedInterstitialManager instance;
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private RewardedInterstitialAd rewardedAd;
    private boolean loading = false;

    /**
     * An activity passed here is the one showAd() shows on.
     */
    public static synchronized RewardedInterstitialManager getInstance(Context context) {
        if (instance == null) {
            instance = new RewardedInterstitialManager();
        }
        if (context instanceof Activity) {
            instance.activity = new WeakReference<>((Activity) context);
        }
        return instance;
    }

    public boolean isReady() {
        return rewardedAd != null && !App.getInstance().isSubscribed();
    }

    public void loadAd() {
        if (App.getInstance().isSubscribed() || rewardedAd != null || loading
                || !App.getInstance().shouldShowRewardAd()) return;
        loading = true;
        RewardedInterstitialAd.load(App.getAppContext(), AD_UNIT_ID, new AdRequest.Builder().build(),
                new RewardedInterstitialAdLoadCallback() {
                    @Override public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                        rewardedAd = ad;
                        loading = false;
                    }

                    @Override public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        loading = false;
                    }
                });
    }

    public boolean showAd() {
        return showAd(activity.get());
    }

    /**
     * False when none is loaded or another full-screen ad is on screen.
     */
    public boolean showAd(Activity activity) {
        final AdCoordinator coordinator = AdCoordinator.getInstance();
        if (!isReady() || coordinator.isAdShowing || activity == null) return false;
        RewardedInterstitialAd ad = rewardedAd;
        rewardedAd = null;
        ad.setFullScreenContentCallback(coordinator.beginRewardShow());
        final int id = coordinator.adId;
        ad.show(activity, rewardItem -> coordinator.onReward(id));
        return true;
    }
}
