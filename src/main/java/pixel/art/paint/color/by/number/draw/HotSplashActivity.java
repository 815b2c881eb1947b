/*
 * Gives a loaded app-open ad a short chance to show, then closes itself. A 2-second CountDownTimer
 * started in onCreate does nothing while an ad is on screen, shows one if it is loaded, and
 * otherwise finishes at once. An AdClosedEvent from EventBus finishes the screen once the ad
 * closes, and mHasFinished lets only the first of these paths call finish.
 */
package pixel.art.paint.color.by.number.draw;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pixel.art.paint.color.by.number.draw.activity.BaseActivity;
import pixel.art.paint.color.by.number.draw.ad.AppOpenManager;
import pixel.art.paint.color.by.number.draw.ad.AdClosedEvent;
import pixel.art.paint.color.by.number.draw.common.Analytics;

// used to show the advertisement
public class HotSplashActivity extends BaseActivity {
    /**
     * Seconds; createTimer turns 2 into a 2000 ms countdown ticking every 1000 ms.
     */
    private int timeLmt = 2; // time limit for showing advertisement
    private boolean mHasFinished = false;
    /** Cancelled in onDestroy, so a screen the user left opens nothing. */
    private CountDownTimer mTimer;

    private void createTimer(long seconds) {
        mTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try {
                    // While an ad is showing, the timer stops here and the close event does the
                    // finishing; isShowingAd is consulted only when appOpenManager exists.
                    if ((App.appOpenManager != null && AppOpenManager.isShowingAd) || mHasFinished) return;
                    if (App.appOpenManager != null && App.appOpenManager.isAdAvailable()) {
                        App.appOpenManager.showAdIfAvailable();
                    } else {
                        mHasFinished = true;
                        finish();
                    }
                } catch (Throwable e) {e.printStackTrace();}
            }
        }.start();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_splash);

        // Registered before the timer starts so a close event during the wait is not missed;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // start a timer
        createTimer(timeLmt);

        Analytics.logEvent(this, "hot_splash", "HotSplashActivity");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mTimer != null) mTimer.cancel();
    }

    /**
     * The ad closing finishes the activity. mHasFinished keeps the timer and this event from
     * finishing it twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdClosedEvent event) {
        Log.i("admob", "admob::close openAd-mHasGoHome->" + mHasFinished);
        if (!mHasFinished) {
            mHasFinished = true;
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
