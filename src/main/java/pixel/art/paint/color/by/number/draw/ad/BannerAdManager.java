/*
 * Holds one banner ad view behind a lazily created singleton. initBanner attaches a banner only
 * for users who aren't subscribed. attachBanner makes a new AdView and puts it alone in the given
 * container; it loads the ad at once if a layout pass has already happened, otherwise on the
 * container's first global layout. pauseBanner, resumeBanner and destroy act on the most recently
 * attached view and do nothing once it is null.
 */
package pixel.art.paint.color.by.number.draw.ad;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pixplicity.sharp.LogSwitch;

import pixel.art.paint.color.by.number.draw.App;

public class BannerAdManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BannerAdManager instance = null;
    private AdView adView;
    /**
     * Set to 3 by each attachBanner; retryIfFailed calls onRetry only when it holds 4.
     */
    public int status = 3;
    public boolean enabled = false;
    /**
     * Becomes true on the first global layout seen by any attached container and is never reset,
     * so later attachBanner calls load straight away.
     */
    private boolean layoutReady = false;

    private BannerAdManager() {

    }

    public static BannerAdManager getInstance() {
        if (instance == null) {
            synchronized (BannerAdManager.class) {
                if (instance == null) {
                    instance = new BannerAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sizes the banner to the full screen width in dp and requests an ad; adView must be non-null.
     * Example: 1080 px wide at density 3.0 gives 360 dp, and the anchored adaptive size for that
     * width in the current orientation is used.
     */
    private void loadBanner() {
        adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        DisplayMetrics displayMetrics =
                App.getContext().getResources().getDisplayMetrics();
        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        AdSize adSize =
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        App.getContext(), adWidth);
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void destroy() {
        try {
            if (adView != null) {
                LogSwitch.i("Admob", "AdmobMainBanner::is destryed");
                adView.destroy();
                // Clearing the field turns later pause, resume and destroy calls into no-ops until
                // the next attach.
                adView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void retryIfFailed() {
        try {
            if (BannerAdManager.getInstance().getStatus() == 4) {
                BannerAdManager.getInstance().onRetry();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void onRetry() {


    }

    public int getStatus() {
        return status;
    }

    public void attachBanner(final Activity activity, final RelativeLayout mAdContainerView) {
        try {
            LogSwitch
                    .i("Banner", "Banner::Admob::Banner-start -(null==adViewAdmob)->" +
                            (null == adView));
            Context context = App.getContext();
            // Overwrites the field, so only this newest view can be reached by pause, resume and
            // destroy.
            adView = new AdView(context);
            status = 3;


            try {
                // Clearing the container first leaves only the new banner in it, even when
                // attachBanner runs again for the same container.
                mAdContainerView.removeAllViews();
                mAdContainerView.addView(adView);
            } catch (Throwable t) {

                t.printStackTrace();
            }

            if (layoutReady) {
                loadBanner();
            }
            // The listener is not removed. After the first layout it finds layoutReady true and
            // does nothing, so each attach loads the banner exactly once, either above or here.
            mAdContainerView.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                                     ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                         @Override
                                                                                         public
                                                                                         void onGlobalLayout() {
                                                                                             // Ensure we only call this method once.
                                                                                             if (!layoutReady) {
                                                                                                 layoutReady =
                                                                                                         true;
                                                                                                 loadBanner();
                                                                                             }
                                                                                         }
                                                                                     });

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public void initBanner(final Activity activity, final RelativeLayout
            mainBannerContainerView) {
        try {

            LogSwitch.i("BANNER", "BANNER::INIT!!!");
            // Subscribers get no banner, and the container is left as it was.
            if ((!App.getInstance().isSubscribed())) {
                attachBanner(activity, mainBannerContainerView);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Set only through setEnabled; the attach and load path doesn't read it.
     */
    public boolean isEnabled() {

        return enabled;
    }

    public void pauseBanner() {
        try {

            if (null != adView) {
                adView.pause();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void resumeBanner() {
        try {
            if (null != adView) {
                adView.resume();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }


}
