// Part of the AdMob stand-in (com.google.android.gms.ads); no class of that SDK: what its full-screen
// ads share here. Showing reports shown, then (rewarded ads) the reward, then dismissed, each posted
// to the main looper; an ad shows once, a second show fails.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad; a rewarded ad passes its listener, which earns RewardItem.DEFAULT_REWARD. */
    protected void showAd(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                }
            });
            return;
        }
        shown = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
            }
        });
        if (rewardListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    rewardListener.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
                }
            });
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        });
    }

    /** Posts a successful load of ad to callback on the main looper. */
    protected static <T> void deliverLoaded(final AdLoadCallback<T> callback, final T ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(ad);
            }
        });
    }
}
