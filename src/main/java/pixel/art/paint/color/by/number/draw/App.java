/*
 * Keeps process-wide state: onCreate stores the application in static fields so any code can reach
 * it, then sets up storage, ads, the shared OkGo HTTP client, billing and push topics. Typed read
 * and write helpers over the default MMKV store hold the subscription flag, the reward-ad count
 * and the rating and prompt flags, so initStorage must run before any of them is used. Two
 * HandlerThreads, one for general work and one for database work, start as soon as the class
 * loads.
 */
package pixel.art.paint.color.by.number.draw;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.tencent.mmkv.MMKV;
import com.tradplus.ads.open.TradPlusSdk;

import java.io.File;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

import pixel.art.paint.color.by.number.draw.ad.AppOpenManager;
import pixel.art.paint.color.by.number.draw.ad.AdTimer;
import pixel.art.paint.color.by.number.draw.bean.BannerInfo;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.common.StoragePaths;
import pixel.art.paint.color.by.number.draw.billing.BillingManager;

public class App extends Application {
    public static String appCodeKey = "key_app_code";
    /**
     * Stays null if ad start-up throws in onCreate; SplashActivity creates it in that case, so
     * readers check it for null.
     */
    public static AppOpenManager appOpenManager;
    public String appTag;
    private static Context appContext;
    public boolean isInitialized = false;
    public int rewardMode;
    public int retryCount = 0;
    public PageInfo currentPage;
    public BannerInfo banner;
    public boolean subscribed = false;
    /**
     * Turned true only by the Mobile Ads completion callback, some time after onCreate returns, so
     * canShowAd is false until then.
     */
    public boolean adInitialized = false;
    /** Debug switch that the paint screen's green-point button turns on and off. */
    public boolean showGreenPoint = false;
    private boolean pendingRate = false;

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Ads are loaded and shown once the ad SDK has finished starting, and never for a subscriber.
     */
    public boolean canShowAd() {
        return adInitialized && !isSubscribed();
    }

    public boolean isTestDevice() {
        return false;
    }

    /**
     * Each thread is started in a static block placed between its declaration and its Handler.
     * Static initializers run in source order, and getLooper needs a started thread, so moving a
     * block below its Handler would break the Handler's creation.
     */
    private static final HandlerThread workThread = new HandlerThread("color-work");
    static {workThread.start();}
    private static final Handler workHandler = new Handler(workThread.getLooper());
    private static final HandlerThread dbThread = new HandlerThread("db-work");
    static {dbThread.start();}
    private static final Handler dbHandler = new Handler(dbThread.getLooper());

    public static void postToDbThread(Runnable task) {
        dbHandler.post(task);
    }
    public static void postToWorkThread(Runnable task) {
        workHandler.post(task);
    }

    /**
     * Writers and readers all use the default MMKV instance, which exists only after
     * MMKV.initialize in initStorage; readers return defaultValue for a key that was never
     * written.
     */
    public void writeString(String key, String value) {
        MMKV.defaultMMKV().encode(key,value);
    }

    public void writeBoolean(String key, boolean value) {
        MMKV.defaultMMKV().encode(key,value);
    }

    public void writeInt(String key, int value) {
        MMKV.defaultMMKV().encode(key,value);
    }

    public void writeLong(String key, long value) {
        MMKV.defaultMMKV().encode(key,value);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return MMKV.defaultMMKV().decodeBool(key, defaultValue);
    }

    public int readInt(String key, int defaultValue) {
        return MMKV.defaultMMKV().decodeInt(key, defaultValue);
    }

    public long readLong(String key, long defaultValue) {
        return MMKV.defaultMMKV().decodeLong(key, defaultValue);
    }

    public String readString(String key, String defaultValue) {
        return MMKV.defaultMMKV().decodeString(key,defaultValue);
    }

    public void setSubscribed(boolean subscribed) {
        writeBoolean("key_sub", subscribed);
    }

    /**
     * Subscription state lives in storage under key_sub, so it outlasts restarts; it reads false
     * until setSubscribed(true) has been stored.
     */
    public boolean isSubscribed() {
        return readBoolean("key_sub",false);
    }

    public void setSubscribedTry(boolean subscribed) {
        writeBoolean("key_sub_try", subscribed);
    }

    public void incrementRewardShowCount() {
        int i = getRewardShowCount();
        writeInt("key_admob_reward_show_count", i + 1);
    }
    public void resetRewardShowCount() {
        writeInt("key_admob_reward_show_count", 0);
    }

    /**
     * Once AdTimer reports that 24 * 60 = 1440 minutes are up for key_admob_reward_show_time, the
     * count is reset to 0 and the ad is allowed. Otherwise it is allowed while fewer than 8 are
     * counted, so a count of 7 gives true and a count of 8 gives false.
     */
    public boolean shouldShowRewardAd() {
        boolean isTimeUp = AdTimer.isTimeUpByMinute(24 * 60, "key_admob_reward_show_time");
        if (isTimeUp) {
            resetRewardShowCount();
            return true;
        }
        return getRewardShowCount() < 8;
    }
    public int getRewardShowCount() {
        return readInt("key_admob_reward_show_count",0);
    }

    public void markRateImageDone(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        writeBoolean("key_rate_image_" + id, true);
    }
    /**
     * Null or empty ids count as done, matching markRateImageDone, which ignores them; each real
     * id has its own key_rate_image_ key.
     */
    public boolean isRateImageDone(String id) {
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        return readBoolean("key_rate_image_" + id,false);
    }
    public boolean shouldShowQuestion() {
        return readBoolean("key_show_question", true);
    }
    public void setShowQuestion(boolean show) {
        writeBoolean("key_show_question", show);
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // Both static references are set first, because the helpers called below reach the app
        // through getInstance or getAppContext.
        appContext = this;
        instance = this;

        workThread.setPriority(Thread.MAX_PRIORITY);
        dbThread.setPriority(Thread.MAX_PRIORITY);

        // Must come before any key is read or written, since it gives MMKV its root directory;
        // initPayTimestamps and setupFirebaseTopics below both read keys.
        initStorage();

        try {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    adInitialized = true;
                }
            });

            appOpenManager = new AppOpenManager(this);
            appOpenManager.fetchAd();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Logging is added but set to print nothing, and cookies go to a persistent cookie store.
        // The client is then handed to OkGo with cache-first-then-request mode and 3 retries.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.NONE);
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        builder.cookieJar(new CookieJarImpl(new SPCookieStore(this)));
        // initialize the shared HTTP client
        OkGo.getInstance()
                .init(this)
                .setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .setCacheTime(-1L)
                .setRetryCount(3);

        BillingManager.init();

        setupFirebaseTopics();
        initPayTimestamps();
        if (Build.VERSION.SDK_INT >= 28) {
            setWebViewDataSuffix();
        }
        try {
            TradPlusSdk.setTradPlusInitListener(new TradPlusSdk.TradPlusInitListener() {
                @Override
                public void onInitSuccess() {
                    //initialization success
                }
            });
            TradPlusSdk.initSdk(this, "YOUR_TRADPLUS_APP_ID");
        } catch (Throwable e) {e.printStackTrace();}
    }

    /**
     * Puts the device in the push topic for its stored subscription state and takes it out of the
     * other one, so a change of state moves it across on the next start. Exceptions are swallowed
     * so push setup cannot stop start-up.
     */
    private void setupFirebaseTopics() {
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            if (App.getInstance().isSubscribed()) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("tapcoloring_normal");
                FirebaseMessaging.getInstance().subscribeToTopic("tapcoloring_sub");
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("tapcoloring_sub");
                FirebaseMessaging.getInstance().subscribeToTopic("tapcoloring_normal");
            }
        } catch (Exception e) {
        }
    }

    /**
     * From Android 9, two processes of one app may not share a WebView data directory. Any process
     * whose name differs from the package name, that is any process but the main one, therefore
     * gets a suffix named after itself, and this must happen before that process creates a
     * WebView.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public static void setWebViewDataSuffix() {
        // 判斷Android APIL版本
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                // 獲取程序名稱
                String processAppName = Application.getProcessName();
                if (!getAppContext().getPackageName().equals(processAppName)) WebView.setDataDirectorySuffix(processAppName);
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * A stored 0 means the timestamp was never set, so each key gets the current time once and
     * keeps that first-run value on later starts.
     */
    private void initPayTimestamps() {
        long now = System.currentTimeMillis();
        long pay1DayStamp = App.getInstance().readLong("key_show_pay_1_day", 0);
        if (pay1DayStamp == 0) App.getInstance().writeLong("key_show_pay_1_day", now);
        long pay7DayStamp = App.getInstance().readLong("key_show_pay_7_day", 0);
        if (pay7DayStamp == 0) App.getInstance().writeLong("key_show_pay_7_day", now);
    }

    /**
     * MMKV files live under the app's internal files directory in a TapColoring folder; the
     * StoragePaths directories are made only when missing, so later starts leave them alone.
     */
    private void initStorage() {
        MMKV.initialize(getFilesDir().getAbsolutePath() + "/TapColoring");

        File dcim = new File(StoragePaths.getDcimPath());
        if (!dcim.exists()) {
            dcim.mkdirs();
        }
        File cacheDir = new File(StoragePaths.getCachePath());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File nomedia = new File(StoragePaths.getNoMediaPath());
        if (!nomedia.exists()) {
            nomedia.mkdirs();
        }
    }

    protected static App instance = null;
}
