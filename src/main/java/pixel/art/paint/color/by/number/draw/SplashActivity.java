/*
 * Shows an app-open ad if one is ready, then opens HomeActivity and finishes. onCreate makes sure
 * App.appOpenManager exists and starts a fetch, registers for AdClosedEvent, starts a 7-second
 * timer and preloads resources, and onStart tries to show an ad straight away. Home is opened
 * either by the timer when no ad is available or by the ad's close event, and mHasGoHome keeps the
 * later of the two from opening it again. printKeyHash, loadAdmobFullAd and showAnim are not
 * called by the lifecycle methods here.
 */
package pixel.art.paint.color.by.number.draw;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pixel.art.paint.color.by.number.draw.activity.BaseActivity;
import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.ad.AppOpenManager;
import pixel.art.paint.color.by.number.draw.ad.AdCoordinator;
import pixel.art.paint.color.by.number.draw.ad.AdClosedEvent;
import pixel.art.paint.color.by.number.draw.ad.admob.InterstitialManager;
import pixel.art.paint.color.by.number.draw.ad.FullAdManager;
import pixel.art.paint.color.by.number.draw.common.ActivityNav;
import pixel.art.paint.color.by.number.draw.common.Analytics;
import pixel.art.paint.color.by.number.draw.common.ResourcePreloader;
import pixel.art.paint.color.by.number.draw.common.BadgeImageLoader;

public class SplashActivity extends BaseActivity {
    /**
     * Seconds; 7 becomes a 7000 ms countdown in createTimer.
     */
    private int timeLmt = 7; // time limit for showing advertisement
    private ImageView mColorIcon;
    private ImageView mAnimView;
    private TextView mText;
    private AnimatorSet mTipsAnimSet;
    private boolean mHasGoHome = false;
    /** Cancelled in onDestroy, so a screen the user left opens nothing. */
    private CountDownTimer mTimer;
    private Handler mHandler;

    private void createTimer(long seconds) {
        mTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try {
                    // With an ad on screen, the timer stops here and leaves going home to the
                    // close event; the Throwable catch keeps a failing ad call from crashing the
                    // screen.
                    if ((App.appOpenManager != null && AppOpenManager.isShowingAd) || mHasGoHome) return;
                    if (App.appOpenManager != null && App.appOpenManager.isAdAvailable()) {
                        App.appOpenManager.showAdIfAvailable();
                    } else {
                        ActivityNav.start(App.getAppContext(), HomeActivity.class);
                        // Set right after navigating so a close event arriving later does not open
                        // HomeActivity a second time.
                        mHasGoHome = true;
                        finish();
                    }
                } catch (Throwable e) {e.printStackTrace();}
            }
        }.start();
    }

    /**
     * Digests each signing certificate with SHA-1 and Base64-encodes it with flag 0 (DEFAULT,
     * which ends the text with a newline), logging each one. With several signers only the last
     * key is returned, and null comes back when the lookup or digest fails first.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Log.i("Splash", "Splash::Package Name = " + context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), 0));

                Log.i("Splash", "Splash::Key Hash:: " + key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.i("Splash", "Name not found " + e1.toString());

        } catch (NoSuchAlgorithmException e) {
            Log.i("Splash", "No such an algorithm " + e.toString());

        } catch (Exception e) {
            Log.i("Splash", "Exception " + e.toString());
        }
        return key;
    }

    /**
     * The two loads are caught separately so a failing interstitial load still lets FullAdManager
     * load, which happens only when its shouldLoad allows.
     */
    public void loadAdmobFullAd() {
        try{
            InterstitialManager.getInstance(App.getContext()).loadAd();
        } catch (Throwable e) {e.printStackTrace();}

        try {
            if (FullAdManager.getInstance(this).shouldLoad()) FullAdManager.getInstance(this).load();
        } catch (Throwable e) {e.printStackTrace();}

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // Runs before super.onCreate and setContentView so the fetch is under way while the
            // layout inflates. App.onCreate leaves appOpenManager null if ad start-up threw, and
            // it is created here in that case.
            if (App.appOpenManager == null) App.appOpenManager = new AppOpenManager((App) getApplication());
            App.appOpenManager.fetchAd();
        } catch (Throwable e) {e.printStackTrace();}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_splash);

        EventBus.getDefault().register(this);

        AdCoordinator.getInstance().appOpenForReward = false;
        createTimer(timeLmt);

        try {
            ResourcePreloader.preload();
        } catch (Throwable e) {e.printStackTrace();}

        App.getInstance().writeInt("FULL_AD_OPEN_CNT", 0);
        Analytics.logEvent(App.getAppContext(), "splash", "SplashActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mTimer != null) mTimer.cancel();
    }

    /**
     * Delivered on the main thread, the same thread that runs the timer callbacks, so the
     * mHasGoHome check and set here cannot interleave with onFinish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdClosedEvent event) {
        if (!mHasGoHome) {
            ActivityNav.start(App.getAppContext(), HomeActivity.class);
            mHasGoHome = true;
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        BadgeImageLoader.load(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tries to show an ad on every start, before the timer runs out; while that ad is on
        // screen the timer's isShowingAd check stands aside, and the ad's close event leads home.
        if (App.appOpenManager != null) {
            App.appOpenManager.showAdIfAvailable();
        }

    }

    /**
     * Returns early while an earlier run is playing, so calls don't stack; imgView fades in and
     * turns a full circle together over 3000 ms, and any error is swallowed.
     */
    public void showAnim() {
        try{
            if (mTipsAnimSet!= null && mTipsAnimSet.isRunning())
                return;
            mAnimView = findViewById(R.id.imgView);
            mText = findViewById(R.id.my_text);
            mColorIcon = findViewById(R.id.color_ani_view);
            mTipsAnimSet = new AnimatorSet();
            PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofPropertyValuesHolder(mAnimView, alphaHolder);
            objectAnimatorAlpha.setInterpolator(new DecelerateInterpolator());
            objectAnimatorAlpha.setDuration(3000);
            ObjectAnimator objectAnimatorRol = ObjectAnimator.ofFloat(mAnimView, "rotation", 0, 360);
            objectAnimatorRol.setDuration(3000);
            mTipsAnimSet.playTogether(objectAnimatorAlpha, objectAnimatorRol);
            mTipsAnimSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Animator calls onAnimationEnd after a cancel too, so the icon and text
                    // appear whether the set finishes or is cancelled.
                    if (mColorIcon != null)
                    mColorIcon.setVisibility(View.VISIBLE);
                    if (mText != null)
                    mText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mTipsAnimSet.start();
        } catch (Throwable e) { }
    }
}
