// Stand-in for Unity Ads' BannerView (com.unity3d.services.banners): an empty view; a load reports
// success to its listener on the main looper.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private IListener listener;
    private boolean destroyed;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports onBannerLoaded on the main looper and never onBannerFailedToLoad, unlike
     * Unity Ads, which fetches an ad and can fail.
     */
    public void load() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) listener.onBannerLoaded(BannerView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerAdView);
    }
}
