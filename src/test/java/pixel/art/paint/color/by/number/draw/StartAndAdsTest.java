/*
 * Checks the start flow and the ad rules. It covers the splash screen's timer and app-open ad, the
 * hot splash after a return from background, rewarded ads and their daily limit, full-screen ad
 * intervals, the paint screen banner, and the splash screen's public helpers. The class subscribes
 * itself to EventBus in one test to record reward and close events in arrival order. tearDown
 * unregisters it and clears AdCoordinator's showing flag, since both are process-wide singletons.
 * idle advances the main looper's virtual time, and back rewinds a stored timestamp so time-based
 * rules can be tested without waiting.
 */
package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pixel.art.paint.color.by.number.draw.HomeTestBase.nextIntent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.activity.AboutActivity;
import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.ad.AdCoordinator;
import pixel.art.paint.color.by.number.draw.ad.FullAdManager;
import pixel.art.paint.color.by.number.draw.ad.admob.AppOpenAdManager;
import pixel.art.paint.color.by.number.draw.ad.admob.RewardedInterstitialManager;
import pixel.art.paint.color.by.number.draw.billing.BillingManager;
import pixel.art.paint.color.by.number.draw.common.StoragePaths;
import pixel.art.paint.color.by.number.draw.event.RewardAdClosedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardEarnedEvent;

@RunWith(RobolectricTestRunner.class)
public class StartAndAdsTest {
    /**
     * Filled by the two subscribers with entries such as "reward" or "closed" followed by the ad
     * id, in the order the events arrive.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe public void onReward(RewardEarnedEvent event) { events.add("reward" + event.adId); }

    @Subscribe public void onClosed(RewardAdClosedEvent event) { events.add("closed" + event.adId); }

    /**
     * Cleared after every test so a flag left set by a shown ad cannot block ads in the next test.
     */
    @After public void tearDown() {
        EventBus.getDefault().unregister(this);
        AdCoordinator.getInstance().isAdShowing = false;
    }

    /**
     * Runs every main-looper task due within the given virtual seconds; idle(0) runs only what is
     * due now.
     */
    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Stores a timestamp the given number of minutes in the past. For example, 24 * 60 minutes is
     * 86,400,000 ms, one day earlier.
     */
    static void back(String key, long minutes) {
        App.getInstance().writeLong(key, System.currentTimeMillis() - minutes * 60_000L);
    }

    /**
     * Returns the class name of the next started activity, or null when none is recorded.
     */
    static String nextStarted() {
        Intent intent = nextIntent();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test public void startOpensHomeByTimerOrWhenTheAppOpenAdCloses() {
        // The start of the app has already created the DCIM and cache folders and the no-media
        // file.
        assertTrue(new File(StoragePaths.getDcimPath()).isDirectory());
        assertTrue(new File(StoragePaths.getCachePath()).isDirectory());
        assertTrue(new File(StoragePaths.getNoMediaPath()).exists());
        idle(0);
        assertTrue(BillingManager.isPayAvailable());
        // a subscriber gets no app-open ad: the 7 s timer opens home, unless the user backed out
        App.getInstance().setSubscribed(true);
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // The first splash is destroyed after 3 s. Five more seconds take it past 7 s and nothing
        // opens, so destroying the splash cancels its timer.
        idle(3);
        left.pause().stop().destroy();
        idle(5);
        assertNull(nextStarted());
        ActivityController<SplashActivity> timed = Robolectric.buildActivity(SplashActivity.class).setup();
        // At 6 s nothing has opened; one more second reaches 7 s, home opens and the splash
        // finishes.
        idle(6);
        assertNull(nextStarted());
        idle(1);
        assertEquals(HomeActivity.class.getName(), nextStarted());
        assertTrue(timed.get().isFinishing());
        timed.destroy();
        // the ad loaded at the start is shown by the splash; its close opens home at once
        App.getInstance().setSubscribed(false);
        // The ad is fetched before the splash exists, and idle(0) lets the load complete.
        App.appOpenManager.fetchAd();
        idle(0);
        ActivityController<SplashActivity> withAd = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(0);
        // Home opens without any time passing: showing and closing the ready ad both happen within
        // idle(0).
        assertEquals(HomeActivity.class.getName(), nextStarted());
        assertTrue(withAd.get().isFinishing());
    }

    @Test public void returnFromBackgroundOpensHotSplashWhichEndsWithinTwoSeconds() {
        idle(0);
        // An app-open ad must be ready; starting AboutActivity then counts as a return from
        // background and starts HotSplashActivity.
        assertTrue(App.appOpenManager.isAdAvailable());
        Robolectric.buildActivity(AboutActivity.class).setup();
        Intent hot = nextIntent();
        assertEquals(HotSplashActivity.class.getName(), hot.getComponent().getClassName());
        ActivityController<HotSplashActivity> controller = Robolectric.buildActivity(HotSplashActivity.class, hot).setup();
        assertFalse(controller.get().isFinishing());
        // The hot splash is still open when set up and finishes within two seconds.
        idle(2);
        assertTrue(controller.get().isFinishing());
    }

    @Test public void rewardedShowsPostRewardThenCloseAndStopAtTheDailyLimit() {
        EventBus.getDefault().register(this);
        assertTrue(App.getInstance().shouldShowRewardAd()); // the day's window starts
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        RewardedInterstitialManager rewarded = RewardedInterstitialManager.getInstance(activity);
        rewarded.loadAd();
        idle(0);
        // idle(0) then delivers the reward event before the close event, and the count becomes 1.
        assertTrue(rewarded.showAd());
        idle(0);
        // The ad id is read after the show; the app-open path below is expected to use the next
        // id, id + 1.
        int id = AdCoordinator.getInstance().adId;
        assertEquals(List.of("reward" + id, "closed" + id), events);
        assertEquals(1, App.getInstance().getRewardShowCount());
        assertFalse(AdCoordinator.getInstance().isAdShowing);
        // the unlock path without a rewarded ad: an app-open ad's close counts as the reward
        AppOpenAdManager.getInstance(activity).loadAd();
        idle(0);
        AdCoordinator.getInstance().showAppOpenOrRewarded(activity);
        idle(0);
        assertEquals(List.of("reward" + id, "closed" + id, "reward" + (id + 1), "closed" + (id + 1)), events);
        // eight rewards a day, then no more loads until the next day
        for (int i = 2; i < 8; i++) App.getInstance().incrementRewardShowCount();
        rewarded.loadAd();
        idle(0);
        // At the limit, loadAd loads nothing.
        assertFalse(rewarded.isReady());
        // Rewinding the window's start by one day makes the next load reset the count to 0 and
        // load again.
        back("key_admob_reward_show_time", 24 * 60);
        rewarded.loadAd();
        idle(0);
        assertTrue(rewarded.isReady());
        assertEquals(0, App.getInstance().getRewardShowCount());
    }

    @Test public void fullAdRules() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        FullAdManager full = FullAdManager.getInstance(activity);
        // load is only called when shouldLoad allows it.
        if (full.shouldLoad()) full.load();
        idle(0);
        assertFalse(full.tryShowFullAdOnResume(activity)); // first open after the start
        assertTrue(full.tryShowFullAdOnResume(activity));
        assertTrue(full.showFullAdByType(activity));
        idle(0);
        assertFalse(full.canShowFullAd(activity)); // reloaded, but within the interval
        // Rewinding the stored time by INTERVAL_MINUTES ends the interval, so an ad may show
        // again.
        back("FULL_AD_INTERVAL", FullAdManager.INTERVAL_MINUTES);
        assertTrue(full.canShowFullAd(activity));
        back("FULL_AD_INTERVAL", FullAdManager.INTERVAL_MINUTES);
        // Even with the interval over, a subscriber is refused a full-screen ad.
        App.getInstance().setSubscribed(true);
        assertFalse(full.canShowFullAd(activity));
    }

    static ColorPaintActivity openPaint() {
        // startActivity only queues the intent; nextIntent picks it up to build the activity.
        ColorPaintActivity.startActivity("svglocal/tc_000004981.svg", "tc_000004981", true, false);
        return Robolectric.buildActivity(ColorPaintActivity.class, nextIntent()).setup().get();
    }

    @Test public void bannerOnThePaintScreenForNonSubscribersOnly() {
        ViewGroup banner = openPaint().findViewById(R.id.banner_container);
        // For a non-subscriber the container's first child is an AdView; a paint screen built
        // after subscribing leaves the container empty.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        App.getInstance().setSubscribed(true);
        assertEquals(0, ((ViewGroup) openPaint().findViewById(R.id.banner_container)).getChildCount());
    }

    @Test public void splashPublicCalls() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        byte[] cert = {1, 2, 3, 4};
        PackageInfo info = shadowOf(splash.getPackageManager()).getInternalMutablePackageInfo(splash.getPackageName());
        info.signatures = new Signature[] {new Signature(cert)};
        // The expected value is computed the same way: a SHA digest of the fake certificate bytes,
        // Base64-encoded with flag 0.
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(cert), 0);
        assertEquals(expected, SplashActivity.printKeyHash(splash));
        // Right after showAnim the text is not visible; after 3.1 s of main-looper time both it
        // and the color animation view are visible.
        splash.showAnim();
        assertNotEquals(View.VISIBLE, splash.findViewById(R.id.my_text).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.my_text).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.color_ani_view).getVisibility());
    }
}
