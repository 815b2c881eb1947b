package pixel.art.paint.color.by.number.draw.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.greenrobot.eventbus.EventBus;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.ad.admob.AppOpenAdManager;
import pixel.art.paint.color.by.number.draw.common.ToastUtil;
import pixel.art.paint.color.by.number.draw.event.RewardAdClosedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadFailedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadingEvent;
import pixel.art.paint.color.by.number.draw.event.RewardEarnedEvent;

/**
 * The rewarded ads. Every rewarded show (this class's rewarded ad, the rewarded interstitial, or
 * an app-open ad standing in for one) gets the next adId; its reward posts RewardEarnedEvent and its close RewardAdClosedEvent,
 * both carrying that id, so a screen acts only on the show it started (App.rewardMode says
 * what the reward is for).
 */
public class AdCoordinator {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/3333333333";
    private static AdCoordinator instance;
    /** True while the show on screen is an app-open ad standing in for a rewarded one. */
    public boolean appOpenForReward = false;
    /** True while a full-screen ad is on screen; screens ignore taps meanwhile. */
    public boolean isAdShowing = false;
    /** The id of the latest rewarded show. */
    public int adId = 0;
    private RewardedAd rewardedAd;
    private boolean loading = false;

    public static synchronized AdCoordinator getInstance() {
        if (instance == null) {
            instance = new AdCoordinator();
        }
        return instance;
    }

    public boolean isRewardReady() {
        return rewardedAd != null && !App.getInstance().isSubscribed();
    }

    /**
     * Posts RewardAdLoadingEvent when the load starts, then RewardAdLoadedEvent when loaded or RewardAdLoadFailedEvent when it fails.
     */
    public void loadRewardAd() {
        if (App.getInstance().isSubscribed() || rewardedAd != null || loading) return;
        loading = true;
        post(new RewardAdLoadingEvent());
        RewardedAd.load(App.getContext(), AD_UNIT_ID, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        loading = false;
                        post(new RewardAdLoadedEvent());
                    }

                    @Override public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        loading = false;
                        post(new RewardAdLoadFailedEvent());
                    }
                });
    }

    /**
     * Shows the loaded rewarded ad; false when none is ready or another ad is on screen.
     */
    public boolean showRewardAd(Activity activity) {
        if (!isRewardReady() || isAdShowing || activity == null) return false;
        RewardedAd ad = rewardedAd;
        rewardedAd = null;
        ad.setFullScreenContentCallback(beginRewardShow());
        final int id = adId;
        ad.show(activity, rewardItem -> onReward(id));
        return true;
    }

    /**
     * Unlock path: the rewarded ad if one is loaded, else the app-open ad, whose close counts as
     * the reward; a toast when neither is there.
     */
    public void showAppOpenOrRewarded(Activity activity) {
        if (showRewardAd(activity)) return;
        AppOpenAdManager appOpen = AppOpenAdManager.getInstance(activity);
        if (!isAdShowing && appOpen.isAdAvailable()) {
            FullScreenContentCallback callback = beginRewardShow();
            appOpenForReward = true;
            appOpen.show(activity, callback);
        } else {
            ToastUtil.getInstance().show(App.getAppContext(),
                    App.getAppContext().getResources().getString(R.string.unlock_failed), 700);
        }
    }

    /**
     * Starts a rewarded show under the next id; the callback it returns ends it.
     */
    public FullScreenContentCallback beginRewardShow() {
        final int id = ++adId;
        isAdShowing = true;
        appOpenForReward = false;
        return new FullScreenContentCallback() {
            @Override public void onAdDismissedFullScreenContent() {
                endShow(id);
            }

            @Override public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                endShow(id);
            }
        };
    }

    /**
     * The user earned the reward of show id; it counts towards the daily limit.
     */
    public void onReward(int id) {
        App.getInstance().incrementRewardShowCount();
        post(new RewardEarnedEvent(id));
    }

    private void endShow(int id) {
        if (appOpenForReward) {
            appOpenForReward = false;
            onReward(id);
        }
        isAdShowing = false;
        post(new RewardAdClosedEvent(id));
    }

    /**
     * Ad SDKs answer later; posting from the main looper keeps that order for the callers, who
     * set App.rewardMode right after a show starts.
     */
    static void post(Object event) {
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(event));
    }
}
