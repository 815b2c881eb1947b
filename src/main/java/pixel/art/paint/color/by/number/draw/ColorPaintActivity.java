/*
 * Runs the paint-by-number screen. It takes an image path and name from the launch extras and
 * finds an SVG in one of three ways: a local download, a network fetch of a plain or zipped .svg,
 * or a cached path. It passes the SVG to ColorPaintView, whose load callback fills the horizontal
 * color strip. Region fills update the strip and progress. When a color finishes, the next
 * unfinished one is selected; when none remain, a finish animation, thumbnail save and result
 * window follow. Tips come from CatRepository and are topped up through rewarded ads. A two-event
 * EventBus handshake routes each reward by App.getInstance().rewardMode. Two Handler timers drive
 * the tips badge and offers.
 */
package pixel.art.paint.color.by.number.draw;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.OkGo;
import com.pixplicity.sharp.LogSwitch;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.ad.admob.RewardedInterstitialManager;
import pixel.art.paint.color.by.number.draw.ad.admob.InterstitialManager;
import pixel.art.paint.color.by.number.draw.ad.AdCoordinator;
import pixel.art.paint.color.by.number.draw.ad.AdTimer;
import pixel.art.paint.color.by.number.draw.ad.BannerAdManager;
import pixel.art.paint.color.by.number.draw.ad.FullAdManager;
import pixel.art.paint.color.by.number.draw.adapter.ColorListAdapter;
import pixel.art.paint.color.by.number.draw.bean.ColorInfo;
import pixel.art.paint.color.by.number.draw.bean.ImageResultInfo;
import pixel.art.paint.color.by.number.draw.bean.PathInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionInfo;
import pixel.art.paint.color.by.number.draw.event.ImageLoadFailedEvent;
import pixel.art.paint.color.by.number.draw.event.RefreshTipsEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdClosedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadFailedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadingEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdShownEvent;
import pixel.art.paint.color.by.number.draw.event.RewardEarnedEvent;
import pixel.art.paint.color.by.number.draw.event.ShowTipsCountdownEvent;
import pixel.art.paint.color.by.number.draw.data.CatRepository;
import pixel.art.paint.color.by.number.draw.data.ImageFixHelper;
import pixel.art.paint.color.by.number.draw.common.StoragePaths;
import pixel.art.paint.color.by.number.draw.common.BadgeImageLoader;
import pixel.art.paint.color.by.number.draw.common.ActivityNav;
import pixel.art.paint.color.by.number.draw.common.Analytics;
import pixel.art.paint.color.by.number.draw.common.ToastUtil;
import pixel.art.paint.color.by.number.draw.view.ColorPaintView;
import pixel.art.paint.color.by.number.draw.view.CountDownView;
import pixel.art.paint.color.by.number.draw.view.FlyView;
import pixel.art.paint.color.by.number.draw.view.ResultWindow;
import pixel.art.paint.color.by.number.draw.view.VectorImageView;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity is its own ColorPaintView command listener, supplying the current fill color. It is
 * also the click listener for every toolbar view and the EasyPermissions callback target for the
 * storage request.
 */
public class ColorPaintActivity extends Activity implements VectorImageView.OnImageCommandsListener, View.OnClickListener,
        EasyPermissions.PermissionCallbacks {


    private ImageFixHelper mRegionManager;

    /**
     * Interval for AddTipsRunnable: 120 * 1000 = 120000 ms. The same delay is restarted after a
     * tip is used and after a reward tip is earned, so an offer never comes sooner than this after
     * either.
     */
    private static final long CHECK_ADD_TIPS_AD_TIME = 120 * 1000;
    /**
     * Interval for CheckTipsRunnable: 15 * 1000 = 15000 ms between reward-ad readiness checks and
     * badge refreshes.
     */
    private static final long CHECK_TIPS_AD_TIME = 15 * 1000;

    private RecyclerView mRecyclerView;
    private ImageView mIvBack;
    private FlyView mFlyView;
    ColorPaintView mColorPaintView;   //这个呀 就是那个最大的绘画板 有绘画所有功能
    private Button mBtnReset, mBtnTip, mBtnColorAll, mBtnAutoColor, mBtnAutoColor2, mBtnGreenPoint;
    private RelativeLayout mCompleteLayout;
    private TextView mCurrentText;
    /**
     * Built only by showAddRewardAdAnim. While it runs, it blocks these: toolbar clicks, strip
     * taps that reselect a color, the exit dialog, showTips, the bucket flow and RefreshTipsEvent
     * refreshes.
     */
    private AnimatorSet mTipsAnimSet;

    /**
     * Starts as the launch extra, which may be a URL or a file path. It is replaced by the local
     * .svg path once a local copy is found or a download succeeds. loadSvgFile and ResultTask both
     * read it from here.
     */
    private String mImagePath;

    private ImageView m11BackView, mVipView, mTipsView, mTipsAnimView, mBucketView;
    private AutofitTextView mTipsCountView;
    private ProgressBar mProgressView, mLoadingProgressBar;
    private ResultWindow mWindow;
    private TextView mPercentView, mLoadRetryBtn;
    private RelativeLayout mLoadingLayout, mLoadFailedLayout, mLoadFailedNetWorkLayout;
    private RelativeLayout mCountDownLayout;
    private CountDownView mCountDownView;

    /**
     * mIsFromCache makes loadData skip the local-file and download checks and load mImagePath
     * directly. mIsCustomData is passed on to ResultWindow and kept for a mode-1 relaunch.
     */
    private boolean mIsFromCache = false, mIsCustomData = false;
    private String mImageName;
    /**
     * Hex color of the chosen strip entry, starting at white. The paint view reads it through
     * getCurrentColor, and the bucket reward fills all regions of this color.
     */
    private String mCurrentColor = "#FFFFFF";
    private AppCompatDialog mLoadingDialog;
    private MaterialDialog mExitDialog;
    private MaterialDialog mReviewDialog;
    /**
     * Kept so showFinishDialog can refuse to start a second ResultTask while the previous one is
     * still RUNNING.
     */
    private ResultTask mFinishDialogTask;
    /**
     * Taken from the paint view after a successful load. The same list is handed to the adapter
     * and scanned by getNextFillPosition, so both always see the same finished counts.
     */
    private List<ColorInfo> mColorList;
    private ColorListAdapter mAdapter;
    private SharedPreferences sPref;

    private Handler mCheckTipsHandler;  //检测广告的handler
    private Handler mAddTipsHandler;    //添加广告的handler
    private CheckTipsRunnable mCheckRunnable;
    private AddTipsRunnable mAddTipsRunnable;
    /**
     * Set only in onDestroy. Each runnable checks its flag before reposting, which ends the
     * self-repeating chain.
     */
    private boolean mHandlerStop = false, mHandlerAddTipsStop = false;
    /**
     * Progress dialog for a mode-1 reward ad that is still loading. It is replaced on each
     * RewardAdLoadingEvent, closed by the loaded or failed event, and dismissed in onDestroy.
     */
    private MaterialDialog mLoadingAdDialog;
    private RelativeLayout mLayoutMenu;

    /**
     * Window positions of the tips badge icon and its animated copy. Each is read lazily the first
     * time a tips path needs it and then reused. The fly-in translates by their difference.
     */
    private int[] mTipsViewLocation, mTipsAnimViewLocation;

    private static final int REQUEST_CODE_FILE_PERMISSIONS = 1;
    /**
     * Time of the last accepted tips tap. showTips compares against it for its 500 ms debounce.
     */
    private long mLastTipsClickTime;

    private BannerView unityBanner;
    private RelativeLayout bannerView;
    private BannerListener bannerListener;

    /**
     * The listener exists from construction, so initUnityBannerAd can attach it to each new
     * BannerView it creates.
     */
    public ColorPaintActivity() {
        super();
        bannerListener = new BannerListener();
    }

    /**
     * Cleared when the last color is filled from the strip. initBannerAd shows a banner only while
     * it is true, and onDestroy destroys the banner only while it is still true.
     */
    private boolean isShowBannerAd = true;
    /**
     * Armed by a matching mode-5 RewardEarnedEvent and consumed by the following
     * RewardAdClosedEvent. It is cleared when a new mode-5 ad starts, after each close and when
     * handleFly throws.
     */
    private boolean mCanColorList = false;
    /**
     * Armed by a matching mode-3 RewardEarnedEvent after the two tips are added. The following
     * RewardAdClosedEvent plays the tip fly-in only while it is set, then clears it.
     */
    private boolean mIsGetTips = false;

    /**
     * True when the loaded picture had no unfinished color; the reset debug button sets it back to
     * false. While true, back leaves without the exit dialog and ResultTask tells the result
     * window to skip its replay.
     */
    private boolean mFirstComplete = false;
    /**
     * Holds the answer from canShowFullAd at completion. When true, showReviewDialog returns
     * before building a prompt, so the review prompt never follows a finish ad.
     */
    private boolean mShowFullAd = false;
    /**
     * Remaining RewardedInterstitialManager reloads this screen may trigger after rewards.
     */
    private int mAdmobLoadCount = 2;

    /**
     * Only non-subscribers tear down the shared BannerAdManager banner; initBannerAd never creates
     * one for subscribers.
     */
    public void destroyBannerAd() {
        if (!App.getInstance().isSubscribed()) {
            BannerAdManager.getInstance().destroy();
        }
    }

    /**
     * Part of OnImageCommandsListener: the paint view asks the activity which color a tap should
     * fill with.
     */
    @Override
    public String getCurrentColor() {
        return mCurrentColor;
    }

    /**
     * Packs the four launch values under "path", "name", "isfromcache" and "iscustomdata", the
     * keys initData reads back. Renaming one side without the other leaves the screen with nothing
     * to load. The screen is started from the application context.
     */
    public static void startActivity(String imagePath, String imageName, boolean isFromCache, boolean isCustomData) {
        Bundle data = new Bundle();

        data.putString("path", imagePath);
        data.putString("name", imageName);
        data.putBoolean("isfromcache", isFromCache);
        data.putBoolean("iscustomdata", isCustomData);
        ActivityNav.start(App.getContext(), ColorPaintActivity.class, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved bundle holds only the marker string from onSaveInstanceState. It is logged,
        // and the picture is reloaded from the intent as on a fresh start.
        if (savedInstanceState != null) {
            String data = savedInstanceState.getString("painter", "default");
            LogSwitch.i("painter", "onCreate savedInstanceState color paint activity ==>>" + data);
        }
        // Registered before any setup so the @Subscribe handlers below can receive events.
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_color_paint_acitvity_new);

        // initView must come before initData, because initData uses the recycler view, the paint
        // view and the retry button found there.
        initView();
        initData();
        initBannerAd();
        loadFBFullAd();
        // The event name carries the image name; a picture named cat logs image_play_cat.
        Analytics.logEvent(App.getContext(), "image_play_" + mImageName);
        // An interstitial is preloaded only when none is ready and AdTimer.isTimeUpByMinute
        // accepts 1 for key_load_facebook_time.
        if (!InterstitialManager.getInstance(App.getContext()).isReady() && AdTimer.isTimeUpByMinute(1, "key_load_facebook_time")) {
            InterstitialManager.getInstance(App.getContext()).loadAd();
        }
        // The rewarded interstitial is preloaded because showTips and handleFlyAds try
        // RewardedInterstitialManager before falling back to AdCoordinator.
        if (!RewardedInterstitialManager.getInstance(App.getContext()).isReady() && App.getInstance().shouldShowRewardAd()) {
            RewardedInterstitialManager.getInstance(App.getContext()).loadAd();
        }

        Analytics.logEvent(App.getContext(), "play", "ColorPaintActivity");
    }

    private void initView() {
        mFlyView = findViewById(R.id.fly_view);
        // The fly view stays hidden until handleFly shows it for the bucket animation.
        mFlyView.setVisibility(View.GONE);
        mRecyclerView = findViewById(R.id.recycle_view);
        mIvBack = findViewById(R.id.back_iv);
        mColorPaintView = findViewById(R.id.iv_color);   //绘画板：控制所有绘画功能
        mBtnReset = findViewById(R.id.btn_reset);
        mBtnTip = findViewById(R.id.btn_tip);
        mBtnColorAll = findViewById(R.id.btn_color_all);
        mLayoutMenu = findViewById(R.id.layout_menu);
        mBtnAutoColor = findViewById(R.id.btn_auto_color);
        mBtnAutoColor2 = findViewById(R.id.btn_auto_color2);
        mBtnGreenPoint = findViewById(R.id.show_green_point_btn);
        mCurrentText = findViewById(R.id.tv_color_num);
        m11BackView = findViewById(R.id.one2one_iv);
        mTipsView = findViewById(R.id.tips_iv);
        mBucketView = findViewById(R.id.bucket_iv);
        mVipView = findViewById(R.id.vip_iv);
        mTipsAnimView = findViewById(R.id.tips_iv_anim);
        mTipsCountView = findViewById(R.id.tips_count_tv);
        mProgressView = findViewById(R.id.progress_view);
        mPercentView = findViewById(R.id.progress_text);
        mLoadingLayout = findViewById(R.id.load_data_layout);
        mLoadingProgressBar = findViewById(R.id.load_progress_bar);
        mLoadFailedLayout = findViewById(R.id.load_data_failed_layout);
        mLoadFailedNetWorkLayout = findViewById(R.id.load_data_failed_network_layout);
        mLoadRetryBtn = findViewById(R.id.load_retry_btn);
        mCountDownLayout = findViewById(R.id.count_down_layout);
        mCountDownView = findViewById(R.id.countdownview);

        // The badge is filled in as soon as it is found. Later refreshes come from onResume,
        // RefreshTipsEvent and the tips animations.
        updateTipsCount();
        mCompleteLayout = findViewById(R.id.complete_layout);

        // The optional controls start hidden and appear through showOptViews once a load finds a
        // color still to fill. The VIP icon is hidden only for subscribers.
        mVipView.setVisibility(App.getInstance().isSubscribed() ? View.INVISIBLE : View.VISIBLE);
        mBucketView.setVisibility(View.INVISIBLE);
        mTipsView.setVisibility(View.INVISIBLE);
        mTipsCountView.setVisibility(View.INVISIBLE);
        mProgressView.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
        m11BackView.setVisibility(View.GONE);

        mColorPaintView.setOnImageCommandsListener(this);
        mColorPaintView.setOnImageCallbackListener(mColorPaintView);
        // Called for each region the paint view fills. A null info is ignored. Otherwise the strip
        // entry's count is updated, which can lead to the strip's color-filled callback, and the
        // progress bar and percent are refreshed.
        mColorPaintView.setRegionFillListener(info -> {
            if (info == null) {
                return;
            }
            mAdapter.updateFillProcess(info);

            updateProgress();
        });

        mIvBack.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);
        mBtnColorAll.setOnClickListener(this);
        mBtnTip.setOnClickListener(this);
        mBtnAutoColor.setOnClickListener(this);
        mBtnAutoColor2.setOnClickListener(this);
        mBtnGreenPoint.setOnClickListener(this);
        m11BackView.setOnClickListener(this);
        mTipsView.setOnClickListener(this);
        mBucketView.setOnClickListener(this);
        mVipView.setOnClickListener(this);
        mCountDownLayout.setOnClickListener(this);

        updateDebugViews();

        // A horizontal layout is required by smoothToPosition, which scrolls by a child's left
        // edge.
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView.setLayoutManager(manager);

    }

    private void initData() {
        mLastTipsClickTime = System.currentTimeMillis();
        mRegionManager = new ImageFixHelper();
        mCheckRunnable = new CheckTipsRunnable();
        mAddTipsRunnable = new AddTipsRunnable();
        // Both timers are started before the intent is read, so they keep running even when the
        // extras are missing and nothing is loaded.
        mCheckTipsHandler = new Handler();
        mCheckTipsHandler.postDelayed(mCheckRunnable, CHECK_TIPS_AD_TIME);
        mAddTipsHandler = new Handler();
        mAddTipsHandler.postDelayed(mAddTipsRunnable, CHECK_ADD_TIPS_AD_TIME);
        Intent data = getIntent();
        // Without an intent, or with an empty path or name, setup stops here: no adapter is
        // attached and no load is started.
        if (data == null) {
            return;
        }
        mImagePath = data.getStringExtra("path");
        mImageName = data.getStringExtra("name");
        mIsFromCache = data.getBooleanExtra("isfromcache", false);
        mIsCustomData = data.getBooleanExtra("iscustomdata", false);

        if (TextUtils.isEmpty(mImagePath) || TextUtils.isEmpty(mImageName)) {
            return;
        }

        mAdapter = new ColorListAdapter(getApplicationContext());
        mRecyclerView.setAdapter(mAdapter);
        // The cast can fail if the item animator is not a SimpleItemAnimator, which is why the
        // exception is ignored. Turning off change animations, with the zero change duration
        // below, keeps frequent updateFillProcess refreshes from animating strip items.
        try {
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            // 直接不管这个异常
        }
        mRecyclerView.getItemAnimator().setChangeDuration(0);

        // The strip accepts taps only when AdCoordinator.getInstance().isAdShowing is false and neither tips animation is
        // running; onClick and showExitDialog use the same three checks.
        mAdapter.setOnClickEnableListener(new ColorListAdapter.OnClickEnableListener() {
            @Override
            public boolean isClickEnabled() {
                if (AdCoordinator.getInstance().isAdShowing) {
                    return false;
                }

                if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
                    return false;
                }

                if (mColorPaintView != null && mColorPaintView.isShowTipsAnimRunning()) {
                    return false;
                }

                return true;
            }
        });

        // The three guards drop a tap only when isSelectedColor is true. A tap that picks a
        // different color always goes through, even during an ad or tips animation.
        mAdapter.setOnItemClickListener(new ColorListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ColorInfo info, boolean isSelectedColor) {
                if (info == null) {
                    return;
                }

                //看广告不能点击颜色
                if (AdCoordinator.getInstance().isAdShowing && isSelectedColor) {
                    return;
                }

                if (mTipsAnimSet != null && mTipsAnimSet.isRunning() && isSelectedColor) {
                    return;
                }

                if (mColorPaintView != null && mColorPaintView.isShowTipsAnimRunning() && isSelectedColor) {
                    return;
                }


                // The picked color becomes the fill color, and its regions are passed to the paint
                // view to be shown as the next to fill.
                mCurrentColor = info.color;
                mColorPaintView.displayPreFillRegions(info.regions);

            }
        });

        // Called when the strip reports the color at position fully filled. The search starts at
        // that finished position, so it moves on to later colors and wraps around. With 5 colors
        // and position 2 done, it checks 2 to 4, then 0 and 1.
        mAdapter.setOnColorFilledListener(position -> {
            int nextFillPosition = getNextFillPosition(mColorList, position);
            if (nextFillPosition == -1) {
                //全部完成
                mColorPaintView.showFinishAnim(() -> showFinishAnim());
                Analytics.logEvent(App.getContext(), "image_finish__" + mImageName);
                App.postToWorkThread(() -> saveThumbnail());
                hideOptViews();
                isShowBannerAd = false;
            } else {
                // Colors remain, so the controls are ensured visible, the next unfinished color is
                // selected and the strip scrolls to it.
                showOptViews();

                mAdapter.setSelected(nextFillPosition);
                smoothToPosition(mRecyclerView, nextFillPosition);
            }
        });

        // Loading starts only after every adapter listener is attached, because the load callback
        // fills the adapter and may report completion right away.
        loadData();

        // The retry button reruns the whole load order, showing the spinner again first.
        mLoadRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    /**
     * Load order: when not from cache, a local <name>.svg under StoragePaths.getDownloadDir() wins. Otherwise a path
     * containing "http" is downloaded. Anything else shows the generic failure layout. Cached
     * loads go straight to loadSvgFile, and an exception there shows the same layout.
     */
    private void loadData() {
        // Every attempt, including retries, starts by showing the spinner and hiding both failure
        // layouts.
        showNetWorkLoading();

        LogSwitch.i("painter", " loadData imagePath==>>" + mImagePath);
        if (!mIsFromCache) {
            File file = null;
            boolean localFileExist = false;
            if (!TextUtils.isEmpty(mImageName)) {
                // The local copy is looked up by image name only. A picture downloaded earlier is
                // reused whatever mImagePath holds.
                file = new File(StoragePaths.getDownloadDir() + "/" + mImageName + ".svg");
                localFileExist = file.exists();
            }

            if (!localFileExist && !TextUtils.isEmpty(mImagePath) && mImagePath.contains("http")) {

                // Names starting with "tct" are fetched as <name>.zip, all others as <name>.svg.
                // Both requests bypass the HTTP cache and are tagged with this activity; onDestroy
                // passes the same activity to OkGo.getInstance().cancelTag.
                if (mImageName.startsWith("tct")) {
                    OkGo.<File>get(mImagePath)
                            .tag(this)
                            .cacheMode(CacheMode.NO_CACHE)
                            .execute(new ZipDownloadCallback(StoragePaths.getDownloadDir(), mImageName + ".zip"));
                } else {
                    OkGo.<File>get(mImagePath)
                            .tag(this)
                            .cacheMode(CacheMode.NO_CACHE)
                            .execute(new SvgDownloadCallback(StoragePaths.getDownloadDir(), mImageName + ".svg"));
                }

            } else {
                if (localFileExist && file != null) {
                    // From here on mImagePath is the local file, so ResultTask records the file
                    // path rather than the original URL.
                    mImagePath = file.getAbsolutePath();
                    loadSvgFile();
                } else {
                    mLoadFailedLayout.setVisibility(View.VISIBLE);
                    mLoadFailedNetWorkLayout.setVisibility(View.GONE);
                    mLoadingProgressBar.setVisibility(View.GONE);
                }
            }

        } else {
            try {
                // Only exceptions thrown synchronously by loadSvgFile are caught here. A load that
                // ends without a drawable is handled by the check in onLoadEnd.
                loadSvgFile();
            } catch (Exception e) {
                mLoadFailedLayout.setVisibility(View.VISIBLE);
                mLoadFailedNetWorkLayout.setVisibility(View.GONE);
                mLoadingProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves the download as <name>.zip in the download directory and unpacks it on the download
     * thread, before onSuccess runs on the main thread.
     */
    private class ZipDownloadCallback extends FileCallback {

        /**
         * Set when the callback object is created, just before execute, so the logged cost time
         * covers the whole download and unzip.
         */
        long startTime = System.currentTimeMillis();

        public ZipDownloadCallback(String destFileDir, String destFileName) {
            super(destFileDir, destFileName);
        }

        /** On the download's worker thread: the zip, once saved, is unpacked beside it. */
        @Override
        public File convertResponse(okhttp3.Response response) throws Throwable {
            // super writes the response body to the file named in the constructor and returns that
            // file.
            File zip = super.convertResponse(response);
            // Unpacking happens here, so the .svg already sits beside the zip when onSuccess loads
            // it.
            unzip(zip, StoragePaths.getDownloadDir());
            return zip;
        }

        @Override
        public void onError(com.lzy.okgo.model.Response<File> response) {
            super.onError(response);
            // A non-null response whose isFromCache() is false shows the network-failure layout; every other
            // case shows the generic failure layout.
            if (response != null && !response.isFromCache()) {
                mLoadFailedLayout.setVisibility(View.GONE);
                mLoadFailedNetWorkLayout.setVisibility(View.VISIBLE);
                mLoadingProgressBar.setVisibility(View.GONE);
            } else {
                mLoadFailedLayout.setVisibility(View.VISIBLE);
                mLoadFailedNetWorkLayout.setVisibility(View.GONE);
                mLoadingProgressBar.setVisibility(View.GONE);
            }
            LogSwitch.i("painter", " loadData imagePath tct onerror==>>" + mImagePath + "   error msg==>>" + response.getException() + " response.code()==" + response.code() + " response.isFromCache==" + response.isFromCache());

        }

        @Override
        public void onSuccess(com.lzy.okgo.model.Response<File> response) {

            // On success the path is always set to <name>.svg under StoragePaths.getDownloadDir(), even after a zip
            // download, so that file must exist once the download finishes.
            mImagePath = StoragePaths.getDownloadDir() + "/" + mImageName + ".svg";
            try {
                // The log line reads the response body and is wrapped on its own, so a failure
                // while logging cannot stop the load below.
                LogSwitch.i("painter", " loadData imagePath tct onSuccess==>>" + mImagePath + " Response path==" + response.body().getAbsolutePath() + " cost time==" + (System.currentTimeMillis() - startTime));
            } catch (Throwable t) {
            }
            // An error from loading shows the generic failure layout, as for a bundled picture.
            try {
                loadSvgFile();
            } catch (Throwable t) {
                t.printStackTrace();
                mLoadFailedLayout.setVisibility(View.VISIBLE);
                mLoadFailedNetWorkLayout.setVisibility(View.GONE);
                mLoadingProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /** Unpacks the downloaded zip's files into dir (a tct picture comes as <name>.svg in a zip). */
    private static void unzip(File zip, String dir) {
        // Entries are read in order. Directory entries are skipped, and each file entry is written
        // into dir under its last path component only. An entry named art/cat.svg becomes
        // dir/cat.svg, and a later entry with the same last name overwrites the earlier file.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory()) {
                    continue;
                }
                try (OutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()))) {
                    // Copies the current entry in chunks of up to 8192 bytes until read reports
                    // the entry's end.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads straight to <name>.svg in the download directory. Its onError picks the same
     * failure layouts as ZipDownloadCallback.
     */
    private class SvgDownloadCallback extends FileCallback {
        public SvgDownloadCallback(String destFileDir, String destFileName) {
            super(destFileDir, destFileName);
        }

        @Override
        public void onError(com.lzy.okgo.model.Response<File> response) {
            super.onError(response);
            if (response != null && !response.isFromCache()) {
                mLoadFailedLayout.setVisibility(View.GONE);
                mLoadFailedNetWorkLayout.setVisibility(View.VISIBLE);
                mLoadingProgressBar.setVisibility(View.GONE);
            } else {
                mLoadFailedLayout.setVisibility(View.VISIBLE);
                mLoadFailedNetWorkLayout.setVisibility(View.GONE);
                mLoadingProgressBar.setVisibility(View.GONE);
            }
            LogSwitch.i("painter", " loadData imagePath tc onerror==>>" + mImagePath + "   error msg==>>" + response.getException() + " response.code()==" + response.code() + " response.isFromCache==" + response.isFromCache());

        }

        @Override
        public void onSuccess(com.lzy.okgo.model.Response<File> response) {
            // Same fixed path the downloader saved to, built again from the directory and name
            // rather than read from the response.
            mImagePath = StoragePaths.getDownloadDir() + "/" + mImageName + ".svg";
            LogSwitch.i("painter", " loadData imagePath tc onSuccess==>>" + mImagePath + " Response path==" + response.body().getAbsolutePath());
            loadSvgFile();

        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    private void loadSvgFile() {

        // A download can finish after the user has left. Nothing is loaded into a finishing or
        // destroyed screen.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mColorPaintView.setLoadListener(new ColorPaintView.LoadListener() {
            @Override
            public void onLoadEnd() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                // The finishing check is repeated inside the posted runnable, because the screen
                // can start finishing between posting and running. All view work happens in this
                // runnable on the UI thread.
                runOnUiThread(() -> {
                    try {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }

                        // A missing drawable or a false mSharp.loaded counts as a failed load and shows
                        // the generic failure layout.
                        if (mColorPaintView == null || mColorPaintView.sharpDrawable == null || (!mColorPaintView.mSharp.loaded)) {
                            mLoadFailedLayout.setVisibility(View.VISIBLE);
                            mLoadingProgressBar.setVisibility(View.GONE);
                            mLoadFailedNetWorkLayout.setVisibility(View.GONE);

                            return;
                        }

                        hideNetWorkLoading();

                        // The paint view's color list becomes the strip's data.
                        // getNextFillPosition from 0 then finds the first color with regions left,
                        // for example index 0 if it is unfinished.
                        mColorList = mColorPaintView.getColorInfoList();
                        mAdapter.setData(mColorList);
                        int nextPosition = getNextFillPosition(mColorList, 0);
                        // No unfinished color means the saved work was already complete. The
                        // result window opens at once without the finish animation, and
                        // mFirstComplete makes it skip the replay and makes back leave directly.
                        if (nextPosition == -1) {
                            //全部完成
                            mFirstComplete = true;
                            showFinishDialog();
                            App.postToWorkThread(() -> saveThumbnail());
                            hideOptViews();
                        } else {
                            showOptViews();

                            mAdapter.setSelected(nextPosition);
                            smoothToPosition(mRecyclerView, nextPosition);
                        }
                        // Progress is shown in both branches, so a completed picture shows its
                        // full value at once.
                        updateProgress();

                    } catch (Exception e) {

                    }

                });

            }

            @Override
            public void onLoadStart() {

            }
        });

        mColorPaintView.setOnScaleChangeListener(new OnScaleChangedListener() {

            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {

            }
        });

        // The paint view gets both the file path and the image name, and reports back through the
        // listener set above.
        mColorPaintView.loadFile(mImagePath, mImageName);
    }

    /**
     * Each view is touched only when it is not already VISIBLE. This runs after every finished
     * color, so repeated calls leave the views unchanged.
     */
    private void showOptViews() {

        if (m11BackView.getVisibility() != View.VISIBLE) {
            m11BackView.setVisibility(View.VISIBLE);
        }

        if (mProgressView.getVisibility() != View.VISIBLE) {
            mProgressView.setVisibility(View.VISIBLE);
        }

        if (mBucketView.getVisibility() != View.VISIBLE) {
            mBucketView.setVisibility(View.VISIBLE);
        }

        if (mTipsView.getVisibility() != View.VISIBLE) {

            mTipsView.setVisibility(View.VISIBLE);
        }

        if (mTipsCountView.getVisibility() != View.VISIBLE) {
            mTipsCountView.setVisibility(View.VISIBLE);
        }

        if (mPercentView.getVisibility() != View.VISIBLE) {
            mPercentView.setVisibility(View.VISIBLE);
        }

        if (mRecyclerView.getVisibility() != View.VISIBLE) {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used on completion. The bucket, tips icon and badge become INVISIBLE and keep their layout
     * space; the progress bar, percent, strip and 1:1 icon become GONE.
     */
    private void hideOptViews() {
        mProgressView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mBucketView.setVisibility(View.INVISIBLE);
        mTipsView.setVisibility(View.INVISIBLE);
        mTipsCountView.setVisibility(View.INVISIBLE);
        m11BackView.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
    }

    /**
     * Shares the PNG whose URI doScare returns through an ACTION_SEND chooser; a null URI means
     * nothing is shared.
     */
    public void share() {
        Uri uri = mColorPaintView.doShare();
        if (uri != null) {
            //构建分享的隐式意图
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            //设置分享的数据类型
            shareIntent.setType("image/png");
            //设置要分享的图片的uri
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            //启动分享意图
            startActivity(Intent.createChooser(shareIntent, "Share to ..."));

        }
    }

    /**
     * Draws the drawable onto a new fixed 500 by 500 RGB_565 bitmap, which has no alpha channel,
     * and returns it. The drawable is drawn with whatever bounds it already has.
     */
    private static Bitmap getBitmap(Context context, Drawable vectorDrawable) {
        Bitmap bitmap;
        int minWidth = 500;
        int minHeight = 500;
        bitmap = Bitmap.createBitmap(minWidth, minHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * The paint view's progress is used as is for both views: 42 sets the bar to 42 and the label
     * to "42%".
     */
    private void updateProgress() {
        int progress = mColorPaintView.getProgress();
        mProgressView.setProgress(progress);
        mPercentView.setText(progress + "%");
    }

    /**
     * Two passes: from startPosition to the end, then from 0 up to but not including
     * startPosition. With 5 colors, only index 1 unfinished and start 3, the first pass checks 3
     * and 4 and finds nothing; the second checks 0 and 1 and returns 1. A null or empty list, or
     * no unfinished color, gives -1.
     */
    private int getNextFillPosition(List<ColorInfo> colorList, int startPosition) {
        if (colorList == null) {
            return -1;
        }
        int size = colorList.size();
        if (size <= 0) {
            return -1;
        }
        int position = getFillPosition(colorList, startPosition, size);
        if (position == -1) {
            return getFillPosition(colorList, 0, startPosition);
        }
        return position;
    }

    /**
     * Scans the half-open range from startPosition to endPosition. Negative, inverted or oversized
     * bounds give -1 instead of an exception, as does a startPosition equal to the size. A color
     * counts as unfinished when totalCount differs from finishedCount; null entries are skipped.
     */
    private int getFillPosition(List<ColorInfo> colorList, int startPosition, int endPosition) {
        if (colorList == null
                || startPosition < 0
                || endPosition < 0
                || startPosition > endPosition) {
            return -1;
        }
        int size = colorList.size();
        if (startPosition >= size || endPosition > size) {
            return -1;
        }

        for (int i = startPosition; i < endPosition; i++) {
            ColorInfo info = colorList.get(i);
            if (info == null) {
                continue;
            }
            if (info.totalCount != info.finishedCount) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Last step of the bucket reward: every region of mCurrentColor is filled through the paint
     * view.
     */
    private void colorRegionLists() {
        if (mColorPaintView != null) {
            LogSwitch.i("painter", " mCurrentColor==" + mCurrentColor);
            mColorPaintView.colorCurrentListAll(mCurrentColor);
        }
    }

    /**
     * Plays the bucket reward after a mode-5 ad closes. It returns while either tips animation
     * runs, since the fly-in and the fill must not overlap it. It then reads the bucket's window
     * position, plays the paint view's finish animation, flies from the bucket to the regions and
     * fills the color when the flight ends.
     */
    private void handleFly() {
        try {
            if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
                return;
            }

            if (mColorPaintView != null && mColorPaintView.isShowTipsAnimRunning()) {
                return;
            }

            // The bucket position is read once, before the animations, and used as the fly start
            // point.
            final int[] bucketLocationAll = new int[2];
            mBucketView.getLocationInWindow(bucketLocationAll);

            mColorPaintView.showFinishAnim(new Runnable() {
                @Override
                public void run() {
                    mFlyView.setVisibility(View.VISIBLE);

                    // The fly starts at the bucket's window position shifted by BadgeImageLoader.dpToPx(App.getContext(), 22)
                    // across and BadgeImageLoader.dpToPx(App.getContext(), 19) down.
                    mColorPaintView.showFlyToRegionAnim(mFlyView, new Runnable() {
                        @Override
                        public void run() {
                            colorRegionLists();
                        }
                    },
                            mCurrentColor,
                            bucketLocationAll[0] + BadgeImageLoader.dpToPx(App.getContext(), 22),
                            bucketLocationAll[1] + BadgeImageLoader.dpToPx(App.getContext(), 19));
                }
            });

        } catch (Exception e) {
            // A failure disarms the reward so a later RewardAdClosedEvent cannot fill.
            mCanColorList = false;
        }
    }

    /**
     * rewardAdReady is computed before the guards because both zero-count branches depend on it.
     */
    private void showTips() {
        boolean rewardAdReady = RewardedInterstitialManager.getInstance(App.getContext()).isReady() || AdCoordinator.getInstance().isRewardReady();
        if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
            return;
        }

        // Debounce. A second tap within 500 ms of the last accepted tap is dropped; for example,
        // taps at 1000 and 1400 ms count once. mLastTipsClickTime is seeded in initData, so
        // the first 500 ms after opening are ignored too.
        if ((System.currentTimeMillis() - mLastTipsClickTime) < 500) {
            return;
        }

        mLastTipsClickTime = System.currentTimeMillis();

        // The positions are read lazily here, after layout, and cached for the later fly-in
        // animation.
        if (mTipsViewLocation == null) {
            mTipsViewLocation = new int[2];
            mTipsView.getLocationInWindow(mTipsViewLocation);
        }

        if (mTipsAnimViewLocation == null) {
            mTipsAnimViewLocation = new int[2];
            mTipsAnimView.getLocationInWindow(mTipsAnimViewLocation);
        }

        LogSwitch.i("painter", " showTips==" + rewardAdReady + " count==" + CatRepository.getInstance().getTipsCount());
        // Three outcomes: no tips and no ad gives a toast; no tips but an ad is ready starts the
        // reward flow in mode 3; otherwise one tip is spent (CatRepository.getInstance().useTips(1)) on the selected color.
        if (CatRepository.getInstance().getTipsCount() == 0 && !rewardAdReady) {
            ToastUtil.getInstance().show(App.getContext(), App.getContext().getResources().getString(R.string.unlock_failed), 700);
        } else if (CatRepository.getInstance().getTipsCount() == 0 && rewardAdReady) {
            if (AdCoordinator.getInstance().isAdShowing) {
                return;
            }
            // RewardedInterstitialManager gets the first try. AdCoordinator is used only when that
            // manager is not ready, rewards are not allowed, or its showAd returns false.
            if (RewardedInterstitialManager.getInstance(App.getContext()).isReady() && App.getInstance().shouldShowRewardAd() && RewardedInterstitialManager.getInstance(App.getContext()).showAd(this)) {
                // Mode 3 is set only after an ad actually showed, so the coming earn and close
                // events take the tips branch. mIsGetTips is cleared so only this ad's earn event
                // can arm the fly-in.
                App.getInstance().rewardMode = 3;
                mIsGetTips = false;
                AdTimer.markNow("FULL_AD_INTERVAL");
            } else {
                if (AdCoordinator.getInstance().isRewardReady() && AdCoordinator.getInstance().showRewardAd(this)) {
                    App.getInstance().rewardMode = 3;
                    mIsGetTips = false;
                } else {
                    updateTipsCount();
                    ToastUtil.getInstance().show(App.getContext(), App.getContext().getResources().getString(R.string.unlock_failed), 700);
                }
            }
        } else {
            // With tips in stock, the next unfilled region of the selected color is revealed, one
            // tip is spent and the badge is redrawn.
            int currentFillPosition = mAdapter.getSelectedPosition();

            mColorPaintView.showNextFillRegion(currentFillPosition);
            CatRepository.getInstance().useTips(1);
            updateTipsCount();

            //show tips
            Analytics.logEvent(App.getContext(), "use_tips");
            // Using a tip restarts the offer timer, so the countdown offer comes a full 120 s
            // after the last tip.
            mAddTipsHandler.removeCallbacksAndMessages(null);
            mAddTipsHandler.postDelayed(mAddTipsRunnable, CHECK_ADD_TIPS_AD_TIME);

        }
    }

    @Override
    protected void onDestroy() {
        // Banner teardown runs before super.onDestroy and only while isShowBannerAd is still true,
        // which is no longer the case after a completion from the strip.
        if (isShowBannerAd) {
            destroyBannerAd();
        }
        super.onDestroy();

        // The result window and the ad loading dialog are dismissed here because both are tied to
        // this activity's window.
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
        }
        if (mLoadingAdDialog != null && mLoadingAdDialog.isShowing()) {
            mLoadingAdDialog.dismiss();
        }

        // Cancels any download still tagged with this activity by loadData, so no callback reaches
        // a destroyed screen through OkGo.
        OkGo.getInstance().cancelTag(this);
        mColorPaintView.cleanup();
        // The stop flags keep a running runnable from reposting, and removeCallbacksAndMessages
        // drops pending ones; both are needed for the timers to end. AdCoordinator.getInstance().isAdShowing is cleared because
        // it is shared state that would otherwise keep blocking the next screen's clicks.
        mHandlerStop = true;
        mHandlerAddTipsStop = true;
        AdCoordinator.getInstance().isAdShowing = false;
        mCheckTipsHandler.removeCallbacksAndMessages(null);
        mAddTipsHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);

    }

    /**
     * Builds an ImageResultInfo snapshot of the painting on a background thread, then on the main
     * thread opens the ResultWindow and may show the review prompt.
     */
    private class ResultTask extends AsyncTask<Void, Void, Void> {
        ImageResultInfo resultInfo = null;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                resultInfo = new ImageResultInfo();
                resultInfo.name = mImageName;
                resultInfo.imageUrl = mImagePath;
                resultInfo.isFromCache = mIsFromCache;
                // Copies the name, path, cache flag and drawing scale. mLineList is assigned by
                // reference, while each region gets a new PathInfo holding its path and color.
                resultInfo.mScale = mColorPaintView.mSharp.scale;
                resultInfo.mLineList = mColorPaintView.mLineList;
                resultInfo.mRegionList = new ArrayList<>();
                RegionInfo info;
                PathInfo item;
                for (int i = 0; i < mColorPaintView.mRegionList.size(); i++) {
                    info = mColorPaintView.mRegionList.get(i);
                    item = new PathInfo();
                    item.path = info.path;
                    item.color = info.color;
                    resultInfo.mRegionList.add(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //停止加号 and countDown
            hideCountDown();
            mCompleteLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // The background work can end after the screen has started finishing, so the
                // window is not opened then.
                if (ColorPaintActivity.this.isFinishing() || ColorPaintActivity.this.isDestroyed()) {
                    return;
                }
                // mWindow.skipReplay() runs only when the image was complete on load.
                mWindow = new ResultWindow(ColorPaintActivity.this, mColorPaintView, resultInfo, mIsCustomData);
                if (mFirstComplete) {
                    mWindow.skipReplay();
                }
                mWindow.finishOnClose = false;
                mWindow.showResult();
                Analytics.logEvent(App.getContext(), "result", "resultPage");
            } catch (Exception e) {

            }

            // The review prompt is in its own try, so a failure opening the result window does not
            // stop it. showReviewDialog still returns early when the finish ad was shown.
            try {
                if (ColorPaintActivity.this.isFinishing() || ColorPaintActivity.this.isDestroyed()) {
                    return;
                }
                showReviewDialog();
            } catch (Exception e) {

            }

        }
    }

    /**
     * Back-icon handler. A picture that was complete on load leaves at once after trying a
     * full-screen ad. Otherwise the same ad and animation guards as onClick apply, and a
     * save-confirmation dialog is built and shown.
     */
    private void showExitDialog() {
        try {
            if (mFirstComplete) {
                showFullAd();
                finish();
                return;
            }

            if (AdCoordinator.getInstance().isAdShowing) {
                return;
            }
            if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
                return;
            }

            if (mColorPaintView != null && mColorPaintView.isShowTipsAnimRunning()) {
                return;
            }

            // A dialog that is still showing is dismissed before mExitDialog is replaced, so only
            // one exit dialog is open at a time.
            if (mExitDialog != null && mExitDialog.isShowing()) {
                mExitDialog.dismiss();
            }

            // If App.getInstance().isRateImageDone(mImageName) is true, a plain confirm dialog is shown; otherwise a vote
            // list is added. Neither dialog closes on an outside touch.
            if (App.getInstance().isRateImageDone(mImageName)) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(R.string.save_draw);
                builder.positiveText(R.string.ok);
                builder.negativeText(R.string.cancel);
                builder.cancelable(false);
                builder.canceledOnTouchOutside(true);
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // mExitDialog already refers to this dialog when the button is pressed,
                        // because it is assigned before showDialog.
                        mExitDialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // OK tries a full-screen ad, which does nothing for subscribers, and then
                        // finishes the screen.
                        showFullAd();
                        finish();
                    }
                });
                mExitDialog = builder.build();
            } else {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(R.string.save_draw);
                builder.items(R.array.vote);
                builder.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // which 0 gives love_it, 1 gives dislike, anything else gives
                        // zoom_tighten. For image "cat" with which 0, the event is "rate_cat_"
                        // plus the love_it string. App.getInstance().markRateImageDone(mImageName) is called on every vote.
                        if (which != -1) {
                            //投票
                            Resources resource = App.getContext().getResources();
                            String voteText = resource.getString(R.string.zoom_tighten);
                            if (which == 0) {
                                voteText = resource.getString(R.string.love_it);
                            } else if (which == 1) {
                                voteText = resource.getString(R.string.dislike);
                            }
                            String eventName = "rate_" + mImageName + "_" + voteText;
                            App.getInstance().markRateImageDone(mImageName);
                            Analytics.logEvent(App.getContext(), eventName);
                            LogSwitch.i("painter", " onSelection which=" + which + " text==" + text + " mImageName=" + mImageName + "  tmp==" + eventName);
                        }

                        return false;
                    }
                });
                builder.positiveText(R.string.ok);
                builder.negativeText(R.string.cancel);
                builder.cancelable(false);
                builder.canceledOnTouchOutside(true);
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        mExitDialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        showFullAd();
                        finish();
                    }
                });
                mExitDialog = builder.build();
            }
            // showDialog does nothing when the activity has no window.
            showDialog(mExitDialog);
        } catch (Exception e) {
        }
    }

    /**
     * Store-review prompt shown after the result window. An open prompt is dismissed first.
     * Nothing new appears when the finish ad was shown, when the preference is false, or when the
     * AdTimer check fails.
     */
    private void showReviewDialog() {

        try {
            if (mReviewDialog != null && mReviewDialog.isShowing()) {
                mReviewDialog.dismiss();
            }
            if (mShowFullAd) return;
            boolean shouldShow = App.getInstance().readBoolean("key_show_review_dialog", true);
            // Shown only while key_show_review_dialog is still true and AdTimer.isTimeUpByMinute accepts 4320 for
            // key_show_review_dialog_time.
            boolean overTime = AdTimer.isTimeUpByMinute(4320, "key_show_review_dialog_time");
            if (shouldShow && overTime) {
                // Inflated with the application context and no parent, then placed in the
                // MaterialDialog as its custom view.
                View customView = LayoutInflater.from(App.getContext()).inflate(R.layout.dialog_review, null);
                TextView cancelBtn = customView.findViewById(R.id.review_cancel_btn);
                TextView okBtn = customView.findViewById(R.id.review_ok_btn);

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mReviewDialog != null) {
                            mReviewDialog.dismiss();
                        }

                    }
                });

                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mReviewDialog != null) {
                            mReviewDialog.dismiss();
                        }

                        try {
                            String url = "https://play.google.com/store/apps/details?id=" + App.getContext().getPackageName();
                            // Opens the store listing for this package. If ActivityNav.openMarket returns false,
                            // it falls back to ActivityNav.openUrl.
                            if (!ActivityNav.openMarket(App.getContext(), url)) {
                                ActivityNav.openUrl(App.getContext(), url);
                            }
                        } catch (Exception e) {

                        }

                        // Only the OK button turns key_show_review_dialog off. Cancel or an
                        // outside touch leaves it true, so the prompt can return whenever the
                        // AdTimer check passes again.
                        App.getInstance().writeBoolean("key_show_review_dialog", false);

                    }
                });

                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.customView(customView, false);
                builder.cancelable(true);
                builder.canceledOnTouchOutside(true);
                mReviewDialog = builder.build();
                mReviewDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Nothing is shown when the activity has no window; after showing, that window is passed to
     * BadgeImageLoader.adjustWindow.
     */
    private void showDialog(final Dialog dialog) {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        dialog.show();

        BadgeImageLoader.adjustWindow(window);
    }

    private void dismissLoadingDialog() {
        // Read once into a local. Nothing happens if the dialog was never created or is not
        // showing.
        Dialog loadingDialog = mLoadingDialog;
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.dismiss();
    }

    private void showLoadingDialog() {
        // Created on first use and reused. It cannot be cancelled, so it stays up until
        // SvgConvertTask's onPostExecute dismisses it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new AppCompatDialog(this);
            mLoadingDialog.setContentView(R.layout.dialog_loading);
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show();
    }

    public void saveThumbnail() {
        // Called through App.postToWorkThread at completion, so the paint view's saveThumbnail
        // runs off the main thread.
        mColorPaintView.saveThumbnail();
    }

    //开启存储权限请求
    @AfterPermissionGranted(REQUEST_CODE_FILE_PERMISSIONS)
    public void requestCodeFilePermissions() {
        // Asks for read and write storage together, and only when EasyPermissions.hasPermissions reports they
        // are not held.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "permission",
                    REQUEST_CODE_FILE_PERMISSIONS, perms);
        }
    }

    //是否有权限
    public static boolean hasFilePermission() {

        // Uses the application context so it can be called statically. It returns true only when
        // both storage permissions are held.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(App.getContext(), perms)) {
            return false;
        }
        return true;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only when some permission counts as permanently denied is the app-settings dialog
        // opened, since a normal request can no longer succeed.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied and rerun requestCodeFilePermissions for code 1.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void hideNetWorkLoading() {
        // Hides only the outer loading layout. The spinner and failure views inside it keep their
        // own visibility.
        mLoadingLayout.setVisibility(View.GONE);
    }

    private void showNetWorkLoading() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        mLoadFailedLayout.setVisibility(View.GONE);
        mLoadFailedNetWorkLayout.setVisibility(View.GONE);
    }

    /**
     * Picks one of three ways from the visible range. A target before the first visible child uses
     * a normal smooth scroll. A target inside the range is scrolled left by its child's left edge,
     * so it lands at the start of the strip: first visible 4, target 6 at left 240 px scrolls 240
     * px. A target after the last visible child uses a normal smooth scroll.
     */
    private void smoothToPosition(RecyclerView mRecyclerView, int position) {
        if (position < 0) {
            return;
        }

        int firstItemPosition = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItemPosition = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position < firstItemPosition) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItemPosition) {
            int movePosition = position - firstItemPosition;
            // movePosition is an index among the attached children and is used only when it lies
            // in 0 to childCount - 1.
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int left = mRecyclerView.getChildAt(movePosition).getLeft();
                mRecyclerView.smoothScrollBy(left, 0);
            }
        } else {
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Subscribers never see it. Any Throwable from the ad manager is printed and swallowed, so the
     * finish or back path that calls this is never interrupted.
     */
    public void showFullAd() {
        try {
            if (App.getInstance().isSubscribed()) {
                return;
            }
            if (FullAdManager.getInstance().canShowFullAd(this)) {
                FullAdManager.getInstance().showFullAdByType(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void showFinishFullAd() {
        try {
            // The answer is stored before showing, so showReviewDialog, called later from
            // ResultTask, knows whether the finish ad was shown.
            mShowFullAd = FullAdManager.getInstance().canShowFullAd(this);
            if (mShowFullAd) {
                FullAdManager.getInstance().showFullAdByType(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Completion overlay. It fades in over 500 ms, then spins its bucket image from 0 to 180
     * degrees over 3000 ms at constant speed, as one sequence. Only when the sequence ends are the
     * finish ad and the result window started.
     */
    public void showFinishAnim() {
        ImageView bucket = mCompleteLayout.findViewById(R.id.bucket_image_view);
        AnimatorSet mAnimatorSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mCompleteLayout, "alpha", 0f, 1f);
        ObjectAnimator anim = ObjectAnimator.ofFloat(bucket, "rotation", 0f, 180f);
        anim.setInterpolator(new LinearInterpolator());
        alpha.setDuration(500);
        anim.setDuration(3000);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The overlay is made visible at the start, so the 0-to-1 alpha fade is seen.
                mCompleteLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showFinishFullAd();//完成播放完显示全屏广告
                showFinishDialog();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mAnimatorSet.playSequentially(alpha, anim);
        mAnimatorSet.start();
    }

    /**
     * Skipped while AdCoordinator.getInstance().isAdShowing is true. A task that is still RUNNING is not started a second time.
     * Both early exits hide the completion overlay.
     */
    private void showFinishDialog() {

        if (AdCoordinator.getInstance().isAdShowing) {
            mCompleteLayout.setVisibility(View.GONE);
            return;
        }

        if (mFinishDialogTask != null) {
            if (mFinishDialogTask.getStatus() == AsyncTask.Status.RUNNING) {
                mCompleteLayout.setVisibility(View.GONE);
                return;
            }
        }
        // A new task is built each time, because an AsyncTask instance can be executed only once.
        mFinishDialogTask = new ResultTask();
        mFinishDialogTask.execute();
    }

    /**
     * Ad handling runs before super.onResume. When BannerAdManager.getInstance().isEnabled() is true it is reset to false and
     * no FullAdManager ad is shown on this resume.
     */
    @Override
    protected void onResume() {
        try {
            if (BannerAdManager.getInstance().isEnabled()) {
                BannerAdManager.getInstance().setEnabled(false);
            } else {
                if (FullAdManager.getInstance().tryShowFullAdOnResume(this)) {
                    FullAdManager.getInstance().showFullAdByType(this);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onResume();
        goneSystemUi();

        // A result window left open resumes its replay; onStop pauses it with stopReplay.
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.resumeReplay();
        }

        // The banner calls pauseBanner() on pause and resumeBanner() on resume, only when App.getInstance().isSubscribed() is false and
        // BannerAdManager.getInstance().getStatus() returns 3.
        if (!App.getInstance().isSubscribed()) {
            if (BannerAdManager.getInstance().getStatus() == 3) {
                BannerAdManager.getInstance().resumeBanner();
            }
        }
        // The badge is refreshed from CatRepository on every return to the screen.
        updateTipsCount();

    }

    public void goneSystemUi() {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        if (!App.getInstance().isSubscribed()) {
            if (BannerAdManager.getInstance().getStatus() == 3) {
                BannerAdManager.getInstance().pauseBanner();
            }

        }
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mWindow != null && mWindow.isShowing()) {
            mWindow.stopReplay();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the screen first; the full-screen ad is then tried from the
        // finishing activity.
        showFullAd();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only a marker string is saved; onCreate reads it back for logging.
        outState.putString("painter", "ondestory onSaveInstanceState save data");
        super.onSaveInstanceState(outState);
        LogSwitch.i("painter", "ondestory color paint activity onSaveInstanceState==>>");
    }

    /**
     * The test buttons are visible only when LogSwitch.debug is true.
     */
    private void updateDebugViews() {
        if (LogSwitch.debug) {
            mBtnReset.setVisibility(View.VISIBLE);
            mBtnTip.setVisibility(View.VISIBLE);
            mBtnColorAll.setVisibility(View.VISIBLE);
            mBtnAutoColor.setVisibility(View.VISIBLE);
            mBtnAutoColor2.setVisibility(View.VISIBLE);
            mBtnGreenPoint.setVisibility(View.VISIBLE);
        } else {
            mBtnReset.setVisibility(View.GONE);
            mBtnTip.setVisibility(View.GONE);
            mBtnColorAll.setVisibility(View.GONE);
            mBtnAutoColor.setVisibility(View.GONE);
            mBtnAutoColor2.setVisibility(View.GONE);
            mBtnGreenPoint.setVisibility(View.GONE);
        }
    }

    /**
     * No button works while AdCoordinator.getInstance().isAdShowing is true or either tips animation runs.
     */
    @Override
    public void onClick(View v) {
        if (AdCoordinator.getInstance().isAdShowing) {
            return;
        }

        if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
            return;
        }

        if (mColorPaintView != null && mColorPaintView.isShowTipsAnimRunning()) {
            return;
        }

        switch (v.getId()) {
            case R.id.back_iv:
                showExitDialog();
                break;
            case R.id.vip_iv:
                handleVip();
                break;
            case R.id.tips_iv:
                showTips();
                break;
            case R.id.bucket_iv:
                handleFlyAds();
                break;
            case R.id.btn_auto_color:
                // Debug auto-fill acts on the strip's selected position.
                int currentFillPosition = mAdapter.getSelectedPosition();
                mColorPaintView.autoFill(currentFillPosition);
                break;
            //for test
            case R.id.btn_auto_color2:
                // Debug path to a finished picture. It colors everything, passes false to
                // updateAllDataStatus, refreshes progress, hides the controls and plays the same
                // two-stage finish animation as a real completion.
                mColorPaintView.colorAll();
                mAdapter.updateAllDataStatus(false);
                updateProgress();
                hideOptViews();
                mColorPaintView.showFinishAnim(new Runnable() {
                    @Override
                    public void run() {
                        showFinishAnim();
                    }
                });
                break;
            case R.id.btn_reset:
                showOptViews();

                // Debug reset clears the painting and mFirstComplete, so back shows the exit
                // dialog again. It passes true to updateAllDataStatus and refreshes progress.
                mColorPaintView.reset();
                mFirstComplete = false;
                mAdapter.updateAllDataStatus(true);
                updateProgress();
                break;
            case R.id.btn_tip: {
                int currentPosition = mAdapter.getSelectedPosition();
                mColorPaintView.showNextFillRegion(currentPosition);
                RegionInfo info = mColorPaintView.getNextFillRegion(currentPosition);
                try {
                    // Shows the next region's id, color, number and bounds, each bound divided by
                    // mSharp.scale. A null region throws and the text is cleared.
                    mCurrentText.setText("regionId==" + info.regionId + "  color==" + info.color + "  num==" + info.number + " left==" + (info.rectF == null ? "" : (info.rectF.left / mColorPaintView.mSharp.scale)) + " right==" + (info.rectF == null ? "" : info.rectF.right / mColorPaintView.mSharp.scale) + "  width==" + (info.rectF == null ? "" : info.rectF.width() / mColorPaintView.mSharp.scale));
                } catch (Exception e) {
                    mCurrentText.setText("");
                }
            }
            break;
            case R.id.btn_color_all:
                // Runs createSvgWithIds on a background thread behind the non-cancelable loading
                // dialog.
                new SvgConvertTask().execute();
                break;
            case R.id.show_green_point_btn:
                App.getInstance().showGreenPoint = !App.getInstance().showGreenPoint;
                break;
            case R.id.one2one_iv:
                if (mColorPaintView != null && mColorPaintView.getPhotoViewAttacher() != null) {
                    mColorPaintView.getPhotoViewAttacher().update();
                    mLayoutMenu.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.count_down_layout:
                // Tapping the countdown accepts the offer. The countdown fades out and the mode-3
                // reward flow starts if an ad can be shown.
                hideCountDown();
                addTipsFromTopAnim();
                break;
            default:
                break;
        }
    }

    private void handleVip() {
        try {
            // Non-subscribers are sent to PayActivity; subscribers get a toast instead.
            if (!App.getInstance().isSubscribed()) {
                ActivityNav.start(App.getContext(), PayActivity.class);
            } else {
                ToastUtil.getInstance().show(App.getContext(), App.getContext().getResources().getString(R.string.already_vip), 1500);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Bucket button. It requests a rewarded ad that, once earned and closed, fills every region of
     * the current color through handleFly. Either tips animation blocks it, and no new ad starts
     * while one is showing.
     */
    private void handleFlyAds() {

        AnimatorSet set = mTipsAnimSet;
        if (set != null && set.isRunning()) {
            return;
        }

        if (mColorPaintView != null && mColorPaintView.isShowTipsAnimRunning()) {
            return;
        }

        boolean rewardAdReady = RewardedInterstitialManager.getInstance(App.getContext()).isReady() || AdCoordinator.getInstance().isRewardReady();
        if (!rewardAdReady) {
            ToastUtil.getInstance().show(App.getContext(), App.getContext().getResources().getString(R.string.unlock_failed), 700);
        }

        if (!AdCoordinator.getInstance().isAdShowing) {
            // RewardedInterstitialManager is tried first (it must be ready, App.getInstance().shouldShowRewardAd() must be true, and RewardedInterstitialManager.showAd(this) must
            // succeed); only then does the code fall back to AdCoordinator. Only the RewardedInterstitialManager branch calls
            // AdTimer.markNow("FULL_AD_INTERVAL").
            if (RewardedInterstitialManager.getInstance(App.getContext()).isReady() && App.getInstance().shouldShowRewardAd() && RewardedInterstitialManager.getInstance(App.getContext()).showAd(this)) {
                // The flag is cleared as the ad starts, so only this ad's RewardEarnedEvent can
                // arm the fill.
                mCanColorList = false;
                App.getInstance().rewardMode = 5;
                Analytics.logEvent(App.getContext(), "reward_fill_color_list");
                AdTimer.markNow("FULL_AD_INTERVAL");
            } else {
                if (AdCoordinator.getInstance().isRewardReady() && AdCoordinator.getInstance().showRewardAd(this)) {
                    mCanColorList = false;
                    App.getInstance().rewardMode = 5;
                    Analytics.logEvent(App.getContext(), "reward_fill_color_list");
                } else {
                    ToastUtil.getInstance().show(App.getContext(), App.getContext().getResources().getString(R.string.unlock_failed), 700);
                }
            }
        }


    }

    /**
     * At 100% progress the badge is left alone, so it stays hidden after hideOptViews. At count 0
     * the badge is empty on the red background; otherwise it shows the count on black. The
     * AdCoordinator.getInstance().isRewardReady() call's result is ignored.
     */
    private void updateTipsCount() {
        if (mColorPaintView != null && mColorPaintView.getProgress() == 100) {
            return;
        }

        if (mColorPaintView != null && mColorPaintView.getProgress() < 100) {
            mTipsCountView.setVisibility(View.VISIBLE);
        }
        int count = CatRepository.getInstance().getTipsCount();

        try {
            AdCoordinator.getInstance().isRewardReady();
        } catch (Exception e) {

        }

        if (count == 0) {
            mTipsCountView.setText("");
            mTipsCountView.setBackground(App.getContext().getResources().getDrawable(R.drawable.tips_bg_red));
        } else {
            mTipsCountView.setText("" + count);
            mTipsCountView.setBackground(App.getContext().getResources().getDrawable(R.drawable.tips_bg_black));
        }
    }

    //更换图片的FailedMessage
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageLoadFailedEvent event) {
        // Shows the generic failure layout and calls CatRepository with this image's name four times.
        mLoadFailedLayout.setVisibility(View.VISIBLE);
        mLoadFailedNetWorkLayout.setVisibility(View.GONE);
        mLoadingProgressBar.setVisibility(View.GONE);

        CatRepository.clearSvgFile(mImageName);
        CatRepository.clearThumbFile(mImageName);
        CatRepository.getInstance().clearSavedWork(mImageName);
        CatRepository.getInstance().clearSavedThumb(mImageName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshTipsEvent event) {
        if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
            //如果正在下落 下落完成之后再做刷新
            return;
        }
        updateTipsCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowTipsCountdownEvent event) {
        // Posted by AddTipsRunnable; shows the countdown offer unless the picture is complete.
        showCountDown();
    }

    /**
     * Mode 1 only: the ad is shown through AdCoordinator.getInstance().showRewardAd(this), the loading dialog closes and the
     * mode resets to -1. This needs the loading dialog from the RewardAdLoadingEvent to be showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdLoadedEvent event) {
        if (App.getInstance().rewardMode == 1) {
            if (mLoadingAdDialog != null && mLoadingAdDialog.isShowing()) {
                AdCoordinator.getInstance().showRewardAd(this);
                mLoadingAdDialog.dismiss();
                App.getInstance().rewardMode = -1;
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdLoadFailedEvent event) {
        // Mode 1 only: the loading dialog closes with a toast. rewardMode stays 1, unlike the
        // loaded case.
        if (App.getInstance().rewardMode == 1) {
            if (mLoadingAdDialog != null && mLoadingAdDialog.isShowing()) {
                ToastUtil.getInstance().show(App.getContext(), App.getContext().getResources().getString(R.string.unlock_failed), 700);
                mLoadingAdDialog.dismiss();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdShownEvent event) {
        if (App.getInstance().rewardMode != 1) {
        }

    }

    /**
     * Routes the reward event by App.getInstance().rewardMode. That field must already hold 3 (set by showTips or
     * addTipsFromTopAnim) or 5 (set by handleFlyAds) before the event arrives. Events whose adId does
     * not equal AdCoordinator.getInstance().adId are ignored, so an unrelated ad's callback changes nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardEarnedEvent event) {
        // Mode 1 marks App.getInstance().currentPage's picture unlocked. The relaunch into that
        // picture happens in the RewardAdClosedEvent handler.
        if (App.getInstance().rewardMode == 1) {
            if (AdCoordinator.getInstance().adId == event.adId) {
                CatRepository.setUnlocked(App.getInstance().currentPage.name, true);
            }
        }

        // Mode 3 only calls CatRepository.getInstance().addReward(2) and raises mIsGetTips. The fly-in animation waits for the
        // later RewardAdClosedEvent, which checks this flag.
        if (App.getInstance().rewardMode == 3) {
            if (AdCoordinator.getInstance().adId == event.adId) {
                CatRepository.getInstance().addReward(2);
                mIsGetTips = true;
            }
        }

        // Mode 5 only arms mCanColorList. The fill itself runs in the RewardAdClosedEvent handler, so both events
        // must arrive, in this order, before handleFly is called.
        if (App.getInstance().rewardMode == 5) {
            if (AdCoordinator.getInstance().adId == event.adId) {
                mCanColorList = true;
            }
        }
    }

    /**
     * Second half of the reward handshake. In modes 3 and 5 the matching RewardEarnedEvent must have set
     * mIsGetTips or mCanColorList first; otherwise nothing is played or filled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdClosedEvent event) {
        if (App.getInstance().rewardMode == 1) {
            // Mode 1: when CatRepository.isUnlocked accepts App.getInstance().currentPage's name, this screen relaunches itself on
            // currentPage's image and finishes. It keeps this screen's mIsCustomData rather than currentPage's.
            try {
                if (AdCoordinator.getInstance().adId == event.adId) {
                    if (App.getInstance().currentPage != null && CatRepository.isUnlocked(App.getInstance().currentPage.name)) {
                        App.getInstance().appTag = App.getInstance().currentPage.name;
                        startActivity(App.getInstance().currentPage.imageUrl, App.getInstance().currentPage.name, App.getInstance().currentPage.isFromCache, mIsCustomData);
                        finish();
                    }
                }
            } catch (Exception e) {
            }
            //用完就释放
            AdCoordinator.getInstance().loadRewardAd();
        }

        if (App.getInstance().rewardMode == 3) {
            if (AdCoordinator.getInstance().adId == event.adId) {
                if (mIsGetTips) {
                    mIsGetTips = false;
                    // The countdown offer is hidden and the tip icon flies to the badge. The badge
                    // shows the +2 from the earn event only when the flight ends.
                    mCountDownLayout.setVisibility(View.GONE);
                    showAddRewardAdAnim();

                    // The offer timer restarts, so the next countdown offer is at least 120 s
                    // away.
                    mAddTipsHandler.removeCallbacksAndMessages(null);
                    mAddTipsHandler.postDelayed(mAddTipsRunnable, CHECK_ADD_TIPS_AD_TIME);

                    // mAdmobLoadCount starts at 2, so each screen instance triggers at most two
                    // RewardedInterstitialManager reloads across modes 3 and 5, and only while App.getInstance().getRewardShowCount() is below 8.
                    if (App.getInstance().getRewardShowCount() < 8 && mAdmobLoadCount > 0) {
                        RewardedInterstitialManager.getInstance(App.getContext()).loadAd();
                        mAdmobLoadCount--;
                    }
                }

            }
        }


        if (App.getInstance().rewardMode == 5) {
            if (AdCoordinator.getInstance().adId == event.adId) {
                if (mCanColorList) {
                    // handleFly runs only when this ad's earn event armed the flag. The flag is
                    // cleared either way, so a later close cannot fill again.
                    handleFly();
                }
                mCanColorList = false;

                if (App.getInstance().getRewardShowCount() < 8 && mAdmobLoadCount > 0) {
                    RewardedInterstitialManager.getInstance(App.getContext()).loadAd();
                    mAdmobLoadCount--;

                }


            }
        }

        // Called after every RewardAdClosedEvent in every mode, including events whose id did not match.
        AdTimer.markNow("FULL_AD_INTERVAL");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdLoadingEvent event) {
        // Mode 1 only. Any open loading dialog is replaced with a new progress dialog that can't
        // be cancelled; the loaded or failed event closes it.
        if (App.getInstance().rewardMode == 1) {
            LogSwitch.i("painter", " RewardAdLoadingEvent 2222==");
            if (mLoadingAdDialog != null && mLoadingAdDialog.isShowing()) {
                mLoadingAdDialog.dismiss();
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.progress(true, 0);
            builder.content(R.string.loading_ad_data);
            builder.cancelable(false);
            builder.canceledOnTouchOutside(false);
            mLoadingAdDialog = builder.build();
            showDialog(mLoadingAdDialog);
        }
    }

    /**
     * Offer accepted. Nothing happens at 4 or more tips, the same cap AddTipsRunnable uses.
     * Otherwise the mode-3 reward flow starts when AdCoordinator.getInstance().isRewardReady() is true and AdCoordinator.getInstance().isAdShowing is
     * false.
     */
    private void addTipsFromTopAnim() {
        boolean rewardAdReady = AdCoordinator.getInstance().isRewardReady();
        Analytics.logEvent(App.getContext(), "reward_tips_play");
        LogSwitch.i("painter", " showTips==" + rewardAdReady + " count==" + CatRepository.getInstance().getTipsCount());
        int count = CatRepository.getInstance().getTipsCount();
        if (count >= 4) {
            return;
        }

        // Positions are read before the ad is shown, so showAddRewardAdAnim has them after the
        // reward.
        if (mTipsViewLocation == null) {
            mTipsViewLocation = new int[2];
            mTipsView.getLocationInWindow(mTipsViewLocation);
        }

        if (mTipsAnimViewLocation == null) {
            mTipsAnimViewLocation = new int[2];
            mTipsAnimView.getLocationInWindow(mTipsAnimViewLocation);
        }

        if (rewardAdReady && !AdCoordinator.getInstance().isAdShowing) {
            if (AdCoordinator.getInstance().isRewardReady() && AdCoordinator.getInstance().showRewardAd(this)) {
                App.getInstance().rewardMode = 3;
                mIsGetTips = false;
            } else {
                // When AdCoordinator cannot show the ad, the badge is only refreshed and no mode
                // is set.
                updateTipsCount();
            }
        }
    }

    /**
     * Fades the offer in over 1000 ms, then sets the countdown view to 15 and starts it. When it
     * ends, the offer fades out through hideCountDown. No offer appears once progress reaches 100.
     */
    private void showCountDown() {
        if (mColorPaintView != null && mColorPaintView.getProgress() == 100) {
            return;
        }

        Analytics.logEvent(App.getContext(), "reward_tips_show");
        float currentAlpha = 0;
        float targetAlpha = 1;
        mCountDownLayout.clearAnimation();
        PropertyValuesHolder holder5 = PropertyValuesHolder.ofFloat("alpha", currentAlpha, targetAlpha);
        ObjectAnimator showAnim = ObjectAnimator.ofPropertyValuesHolder(mCountDownLayout, holder5);
        showAnim.setDuration(1000);
        showAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCountDownLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCountDownView.setCountdownTime(15);
                mCountDownView.start();
                mCountDownView.setAddCountDownListener(new CountDownView.OnCountDownListener() {
                    @Override
                    public void onCountDownEnd() {
                        hideCountDown();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // If the fade-in is cancelled the countdown still starts, but its end hides the
                // layout at once, without the fade-out or a stop call.
                mCountDownView.setCountdownTime(15);
                mCountDownView.start();
                mCountDownView.setAddCountDownListener(new CountDownView.OnCountDownListener() {
                    @Override
                    public void onCountDownEnd() {
                        mCountDownLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        showAnim.start();
    }

    /**
     * Flies the animated tip icon onto the badge. It fades in for 200 ms, then moves by the
     * difference of the two cached window positions while shrinking to 50/80 = 0.625 of its size
     * over 1000 ms. Positions (300, 400) for the badge and (600, 40) for the copy give a move of
     * (-300, 360).
     */
    private void showAddRewardAdAnim() {

        if (mColorPaintView != null && mColorPaintView.getProgress() == 100) {
            return;
        }

        if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
            return;
        }

        mTipsAnimView.setPivotX(0.5f);
        mTipsAnimView.setPivotY(0.5f);

        mTipsAnimSet = new AnimatorSet();

        float currentScaleX = 1;
        float currentScaleY = 1;
        float targetScaleX = (float) 50 / 80;
        float targetScaleY = (float) 50 / 80;
        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", currentScaleX, targetScaleX);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", currentScaleY, targetScaleY);

        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(mTipsAnimView, holder1, holder2);
        scaleAnim.setInterpolator(new DecelerateInterpolator());
        scaleAnim.setDuration(1000);

        if (mTipsViewLocation == null) {
            mTipsViewLocation = new int[2];
            mTipsView.getLocationInWindow(mTipsViewLocation);
        }

        if (mTipsAnimViewLocation == null) {
            mTipsAnimViewLocation = new int[2];
            mTipsAnimView.getLocationInWindow(mTipsAnimViewLocation);
        }

        float currentX = 0;
        float currentY = 0;
        float targetX = mTipsViewLocation[0] - mTipsAnimViewLocation[0];
        float targetY = mTipsViewLocation[1] - mTipsAnimViewLocation[1];

        PropertyValuesHolder holder3 = PropertyValuesHolder.ofFloat("translationX", currentX, targetX);
        PropertyValuesHolder holder4 = PropertyValuesHolder.ofFloat("translationY", currentY, targetY);

        ObjectAnimator translationAnim = ObjectAnimator.ofPropertyValuesHolder(mTipsAnimView, holder3, holder4);
        translationAnim.setInterpolator(new DecelerateInterpolator());
        translationAnim.setDuration(1000);

        PropertyValuesHolder holder5 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        ObjectAnimator showAnim = ObjectAnimator.ofPropertyValuesHolder(mTipsAnimView, holder5);
        showAnim.setDuration(200);

        // showAnim runs before translationAnim, and scaleAnim plays with translationAnim, so the
        // move and shrink both wait for the 200 ms fade.
        mTipsAnimSet.play(showAnim).before(translationAnim);
        mTipsAnimSet.playTogether(translationAnim, scaleAnim);
        mTipsAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Transforms are reset at the start, so a run that was cancelled part-way cannot
                // offset the next one.
                mTipsAnimView.setTranslationX(0);
                mTipsAnimView.setTranslationY(0);
                mTipsAnimView.setScaleX(1);
                mTipsAnimView.setScaleY(1);
                mTipsAnimView.setVisibility(View.VISIBLE);
                mTipsCountView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mTipsAnimView.setVisibility(View.INVISIBLE);
                mTipsCountView.setVisibility(View.VISIBLE);

                // The counter is refreshed only here; the RefreshTipsEvent handler skips refreshing while
                // this set runs, so the new count is never shown mid-flight.
                updateTipsCount();
                mTipsAnimView.setTranslationX(0);
                mTipsAnimView.setTranslationY(0);
                mTipsAnimView.setScaleX(1);
                mTipsAnimView.setScaleY(1);

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mTipsAnimView.setVisibility(View.INVISIBLE);
                mTipsCountView.setVisibility(View.VISIBLE);
                // On cancel the transforms are not reset here; the next run's onAnimationStart
                // resets them.
                updateTipsCount();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mTipsAnimSet.start();
    }

    /**
     * Does nothing unless the countdown is visible. It fades out over 200 ms, then hides the
     * layout and calls mCountDownView.stop() whether the fade ends or is cancelled.
     */
    private void hideCountDown() {
        if (mCountDownLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        mCountDownLayout.clearAnimation();
        float currentAlpha = 1;
        float targetAlpha = 0;
        PropertyValuesHolder holder5 = PropertyValuesHolder.ofFloat("alpha", currentAlpha, targetAlpha);
        ObjectAnimator hideAnim = ObjectAnimator.ofPropertyValuesHolder(mCountDownLayout, holder5);
        hideAnim.setDuration(200);
        hideAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCountDownLayout.setVisibility(View.GONE);
                mCountDownView.stop();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCountDownLayout.setVisibility(View.GONE);
                mCountDownView.stop();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        hideAnim.start();
    }

    /**
     * Debug task behind the color-all button. It shows the loading dialog, runs createSvgWithIds
     * in the background, prints any IOException and then closes the dialog.
     */
    public class SvgConvertTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            dismissLoadingDialog();
            LogSwitch.i("painter", "svg convert end!!!! ");


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
            LogSwitch.i("painter", "svg convert start!!!! ");
        }

        /**
         * The lint annotation silences the warning about calling the view's createSvgWithIds from
         * a background thread.
         */
        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(Void... params) {
            try {
                mColorPaintView.createSvgWithIds();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Every 120 s, posts the countdown-offer event only when the tip count is below 4 and
     * AdCoordinator.getInstance().isRewardReady() is true. The outer test's count >= 4 half never reaches the post. It
     * reposts itself until onDestroy sets mHandlerAddTipsStop.
     */
    private class AddTipsRunnable implements Runnable {
        @Override
        public void run() {
            if (AdCoordinator.getInstance().isRewardReady() || CatRepository.getInstance().getTipsCount() >= 4) {
                if (CatRepository.getInstance().getTipsCount() < 4) {
                    EventBus.getDefault().post(new ShowTipsCountdownEvent());
                }
            }

            // Reposting happens at the end of each run, so the next check is a full 120 s after
            // this one.
            if (mAddTipsRunnable != null && !mHandlerAddTipsStop) {
                mAddTipsHandler.postDelayed(this, CHECK_ADD_TIPS_AD_TIME);
            }

        }
    }

    /**
     * Every 15 s, calls AdCoordinator.getInstance().loadRewardAd() when AdCoordinator.getInstance().isRewardReady() is false, then posts a RefreshTipsEvent, which
     * refreshes the tips badge. It reposts itself until mHandlerStop is set.
     */
    private class CheckTipsRunnable implements Runnable {
        @Override
        public void run() {
            if (!AdCoordinator.getInstance().isRewardReady()) {
                AdCoordinator.getInstance().loadRewardAd();
            }

            EventBus.getDefault().post(new RefreshTipsEvent());
            // Reposts only while mHandlerStop is false, so the chain ends once onDestroy sets it.
            if (mCheckTipsHandler != null && !mHandlerStop) {
                mCheckTipsHandler.postDelayed(this, CHECK_TIPS_AD_TIME);
            }
        }
    }

    /**
     * Only when App.getInstance().isSubscribed() is false. The container is looked up once and reused.
     */
    public void initBannerAd() {
        if (!App.getInstance().isSubscribed()) {
            // The container is found once and then reused by later calls.
            if (bannerView == null) {
                bannerView = findViewById(R.id.banner_container);
            }
            if (isShowBannerAd) {
                bannerView.setVisibility(View.VISIBLE);
                BannerAdManager.getInstance().initBanner(this, bannerView);
            }
        }
    }

    /**
     * Destroys the Unity banner if one was made and empties the container. bannerView is set to
     * null, so initBannerAd would look it up again.
     */
    public void destroyUnityBannerAd() {
        try {
            if (unityBanner != null) {
                unityBanner.destroy();
            }
            if (bannerView != null) {
                bannerView.removeAllViews();
                bannerView = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Preloads a full-screen ad for non-subscribers when App allows ads, so showFullAd and
     * showFinishFullAd can find one ready.
     */
    public void loadFBFullAd() {
        if (!App.getInstance().isSubscribed()) {
            if (App.getInstance().canShowAd()) {
                FullAdManager.getInstance(getApplicationContext()).load();
            }
        }
    }

    /**
     * Logs Unity banner loads and failures under the SupportTest tag. Clicks and leaving the app
     * are ignored. A failure while logging an error is printed rather than thrown.
     */
    private class BannerListener implements BannerView.IListener {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            Log.d("SupportTest", "Banner Ad Loaded!");

        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            try {
                Log.d("SupportTest", "Banner Error" + errorInfo.errorMessage);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {
        }
    }

    /**
     * Creates a 320 by 50 Unity banner for placement "BannerAd", attaches the shared listener,
     * starts loading and adds it to the banner container. It does this only while isShowBannerAd
     * is true, and any Throwable is printed and swallowed.
     */
    public void initUnityBannerAd() {
        try {
            if (isShowBannerAd) {
                unityBanner = new BannerView(this, "BannerAd", new UnityBannerSize(320, 50));
                unityBanner.setListener(bannerListener);
                unityBanner.load();
                bannerView = findViewById(R.id.banner_container);
                bannerView.addView(unityBanner);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
