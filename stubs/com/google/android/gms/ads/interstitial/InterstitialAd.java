// Stand-in for AdMob's InterstitialAd (com.google.android.gms.ads.interstitial): loads at once; see FullScreenAd.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Never fails and ignores its arguments, unlike AdMob's load.
        deliverLoaded(callback, new InterstitialAd());
    }

    public void show(Activity activity) {
        showAd(activity, null);
    }
}
