/*
 * Decides when to show an app-open ad by following the app's activities through lifecycle
 * callbacks; the constructor registers it for both activity and process events. A start count
 * tracks how many activities are started. When that count goes from 0 to 1 on an activity other
 * than SplashActivity, with a fresh ad loaded and none showing, HotSplashActivity is launched.
 * fetchAd loads at most one ad at a time, and a loaded ad counts as usable for four hours.
 * showAdIfAvailable presents it on the current activity and posts AdClosedEvent once it is
 * dismissed or fails, fetching the next one either way.
 */
package pixel.art.paint.color.by.number.draw.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pixplicity.sharp.LogSwitch;

import java.util.Date;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.HotSplashActivity;
import pixel.art.paint.color.by.number.draw.SplashActivity;
import pixel.art.paint.color.by.number.draw.common.ActivityNav;
import org.greenrobot.eventbus.EventBus;

public class AppOpenManager
        implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * The pending delayed check from the last pause, kept so that a resume or the next pause can
     * cancel it.
     */
    private Runnable check;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String LOG_TAG = "AppOpenManager";
    private static final int CHECK_DELAY = 500;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private AppOpenAd appOpenAd = null;
    /**
     * Static, so it is shared by every instance. It is set when the ad appears on screen and
     * cleared when the ad is dismissed.
     */
    public static boolean isShowingAd;
    private final App myApplication;
    /**
     * Wall-clock milliseconds of the last successful load; 0 until then.
     */
    private long loadTime = 0;
    private Activity currentActivity;
    /**
     * Set before a load and cleared in both load callbacks, so overlapping fetchAd calls start
     * only one request.
     */
    private boolean isLoadingAd = false;

    private boolean foreground = false;
    private boolean paused = true;
    private final Handler handler = new Handler();
    /**
     * Started activities not yet stopped; 0 means none of the app's activities is visible.
     */
    public int count = 0;


    public AppOpenManager(App myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Example: an ad loaded 3 hours ago gives 10,800,000 ms, below 4 × 3,600,000 = 14,400,000, so
     * the result is true; at 5 hours it is false.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Returns without loading for subscribers, when a fresh ad is already held, or while a load is
     * in flight.
     */
    public void fetchAd() {
        if (App.getInstance().isSubscribed()) return;

        if (this.isAdAvailable()) return;

        if (isLoadingAd)
            return;

        Log.d(LOG_TAG, "admob:: fetch openad!!!");

        isLoadingAd = true;
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
                isLoadingAd = false;
                LogSwitch.d("admob", "admob::loadOpenAd successfully!");
            }

            @Override public void onAdFailedToLoad(LoadAdError loadAdError) {
                isLoadingAd = false;
                LogSwitch.d("admob", "admob::loadOpenAd failed-->" + loadAdError.getMessage());
            }
        };
        AdRequest request = getAdRequest();
        AppOpenAd.load(this.myApplication, AD_UNIT_ID, request, loadCallback);
    }

    public boolean isAdAvailable() {
        if (App.getInstance().isSubscribed()) {
            return false;
        }
        // An ad older than four hours counts as absent, so fetchAd will replace it.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isOpenAdAvailable() {
        return !isShowingAd && isAdAvailable();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity,
                                  @Nullable Bundle savedInstanceState) {
        Log.d("admob", "admob::openAd onActivityCreated()===============");
    }

    @Override public void onActivityDestroyed(@NonNull Activity activity) {
        if (currentActivity == activity) currentActivity = null;
        Log.d("admob", "admob::openAd onActivityDestroyed()===============");
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        Log.d("admob", "admob::openAd onActivityPaused()===============");
        try {
            paused = true;
            if (check != null) handler.removeCallbacks(check);
            // If another activity resumes within 500 ms of this pause, its resume cancels this
            // check and foreground stays true. Only a pause with no resume for 500 ms sets
            // foreground to false.
            handler.postDelayed(check = () -> {
                if (foreground && paused) {
                    foreground = false;
                }
            }, CHECK_DELAY);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
        Log.d("admob", "admob::openAd onActivityResumed()===============");
        try {
            paused = false;
            foreground = true;
            if (check != null) handler.removeCallbacks(check);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity,
                                            @NonNull Bundle outState) {
        Log.d("admob", "admob::openAd onActivitySaveInstanceState()===============");
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
        Log.d("admob", "admob::openAd onActivityStarted()=======count========>" + count);
        // A count of 0 before this start means no activity of the app was visible: the app is
        // returning from the background or starting for the first time.
        if (count == 0) {
            Log.d("admob",
                    "admob::openAd enter into foreground==============>>>>>>>");
            if (activity instanceof SplashActivity) {
                Log.d("admob",
                        "admob::openAd enter into SplashActivity==============>>>>>>>");
            } else {
                // The ad is not shown here. HotSplashActivity is launched instead, and only when
                // AdTimer.getAdShowStatus returns false.
                if (this.isAdAvailable() && !isShowingAd) {
                    boolean isApplicationShowAd = AdTimer.getAdShowStatus();
                    if (!isApplicationShowAd) {
                        ActivityNav.start(App.getAppContext(), HotSplashActivity.class);
                        Log.d("admob", "admob::openAd show but not into SplashActivity"
                                + "==============>>>>>>>");
                    } else {
                        Log.d("admob", "admob::openAd not show as other ad showing"
                                + "=============>>>>>>>");
                    }
                }
            }
        }
        // Incremented after the check so the test above sees the count from before this start.
        count++;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        Log.d("admob", "admob::openAd onActivityStopped()===============");
        // Paired with the increment in onActivityStarted; the count returns to 0 when the last
        // started activity stops.
        count--;
        if (count == 0) {
            Log.d("admob", "admob::openAd enter into background==============>>>>>");
        }
    }

    /**
     * Shows the held ad on currentActivity when none is showing and a fresh one exists; otherwise
     * it starts a load for later.
     */
    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // A shown ad can't be reused, so it is dropped and a new load begins
                            // before waiting screens are told through AdClosedEvent.
                            appOpenAd = null;
                            isShowingAd = false;
                            fetchAd();
                            EventBus.getDefault().post(new AdClosedEvent());
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(
                                @NonNull AdError adError) {
                            // The broken ad is dropped and a new one fetched; waiting screens go on.
                            appOpenAd = null;
                            fetchAd();
                            EventBus.getDefault().post(new AdClosedEvent());
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // currentActivity is set to null when the activity it holds is destroyed.
            appOpenAd.show(currentActivity);
        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }

    /**
     * Both empty handlers are bound to ON_START and are called by AppOpenManager_LifecycleAdapter.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
    }
}
