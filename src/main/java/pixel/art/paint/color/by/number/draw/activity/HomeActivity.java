/*
 * Home screen that loads the picture catalogue, checks subscription state, preloads ads and starts
 * the notification service. A background DataLoadTask first applies the cached fix list, which
 * deletes stale image files, and builds the local page list from stored JSON, unpacking bundled
 * assets when needed. On the main thread it then requests the remote list, sending the token from
 * the last successful reply. Both the cached and the network result go into the shared
 * CatRepository and are announced with PageListChangedEvent. Whichever result arrives first builds
 * the four tabs, since initTabAndPager runs only once.
 */
package pixel.art.paint.color.by.number.draw.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.request.base.Request;
import com.pixplicity.sharp.LogSwitch;

import com.lzy.okgo.OkGo;
import network.http.client.callback.JsonCallback;
import com.lzy.okgo.db.CacheManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.MyNotification;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.WorkerMnr;
import pixel.art.paint.color.by.number.draw.ad.AdCoordinator;
import pixel.art.paint.color.by.number.draw.ad.admob.AppOpenAdManager;
import pixel.art.paint.color.by.number.draw.ad.admob.InterstitialManager;
import pixel.art.paint.color.by.number.draw.ad.admob.RewardedInterstitialManager;
import pixel.art.paint.color.by.number.draw.bean.FixInfo;
import pixel.art.paint.color.by.number.draw.bean.FixListInfo;
import pixel.art.paint.color.by.number.draw.bean.LocalContentInfo;
import pixel.art.paint.color.by.number.draw.bean.LocalPageInfo;
import pixel.art.paint.color.by.number.draw.bean.PageCat;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.bean.PageListInfo;
import pixel.art.paint.color.by.number.draw.data.CatRepository;
import pixel.art.paint.color.by.number.draw.data.ImageFixHelper;
import pixel.art.paint.color.by.number.draw.billing.BillingManager;
import pixel.art.paint.color.by.number.draw.billing.OrderSubmitter;
import pixel.art.paint.color.by.number.draw.billing.SubscriptionChangedEvent;
import pixel.art.paint.color.by.number.draw.event.BannerRefreshEvent;
import pixel.art.paint.color.by.number.draw.event.PageListChangedEvent;
import pixel.art.paint.color.by.number.draw.fragment.DailyFragment;
import pixel.art.paint.color.by.number.draw.fragment.DiscoveryFragment;
import pixel.art.paint.color.by.number.draw.fragment.ImageListFragment;
import pixel.art.paint.color.by.number.draw.fragment.MyWorkFragment;
import pixel.art.paint.color.by.number.draw.common.ActivityNav;
import pixel.art.paint.color.by.number.draw.common.AppInfoHelper;
import pixel.art.paint.color.by.number.draw.common.StoragePaths;
import pixel.art.paint.color.by.number.draw.common.BadgeImageLoader;
import pixel.art.paint.color.by.number.draw.common.AssetUnzipper;
import pixel.art.paint.color.by.number.draw.common.ToastUtil;
import pixel.art.paint.color.by.number.draw.common.Analytics;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that results forwarded from
 * onRequestPermissionsResult reach onPermissionsGranted and onPermissionsDenied.
 */
public class HomeActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final int REQUEST_CODE_FILE_PERMISSIONS = 1;
    private TabLayout mTab;
    private ViewPager mViewpager;
    /**
     * Created and started only from getListData, once per onCreate.
     */
    private DataLoadTask mDataLoadTask;
    /**
     * Guards initTabAndPager, which can be called up to three times: after local data loads, on a
     * cache hit and on network success.
     */
    private boolean mTabsInitialized = false;
    /**
     * Built once in initViews and reused by every back-press, so its callbacks always act on this
     * same instance.
     */
    private MaterialDialog mExitDialog;
    /**
     * Null until checkUpdate finds a newer version; onDestroy dismisses it if it is still showing.
     */
    private MaterialDialog mUpdateDialog;
    private ProgressBar mLoadingPb;
    /**
     * Created lazily in initTabAndPager and kept, so the four fragments it holds are made once per
     * activity.
     */
    private HomePagerAdapter mAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        syncSubStatus();
        initViews();
        getListData();

        // Each ad load has its own try block, so a failure in one ad manager neither skips the
        // others nor aborts onCreate.
        try {
            InterstitialManager.getInstance(App.getContext()).loadAd();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            RewardedInterstitialManager.getInstance(this).loadAd();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // The app-open ad is loaded only when none is already cached and the App allows ads.
            if (!AppOpenAdManager.getInstance(App.getAppContext()).isAdAvailable() && App.getInstance().canShowAd())
                AppOpenAdManager.getInstance(App.getAppContext()).loadAd();
        }
        catch (Throwable e){
            e.printStackTrace();
        }

        PayActivity.showPay();
        Analytics.logScreen(this, "home", "HomeActivity");
        // Below API 33, or when the permission is already granted, the service starts at once.
        // Otherwise a request with code 10 is made, and a grant reaches showNotification through
        // onPermissionsGranted.
        if (checkNotifyEnabled(this, "home")) {
            showNotification(this);
        } else {
            applyNotify(this);
        }
    }

    private void initViews(){
        mLoadingPb = findViewById(R.id.loading_pb);
        mViewpager = findViewById(R.id.viewpager);

        // The positive button closes the activity and the negative one only hides the dialog.
        mExitDialog = new MaterialDialog.Builder(this)
                .positiveText(R.string.don_exit_app)
                .content(R.string.notes_exit_app)
                .negativeText(R.string.notes_exit_cancel)
                .cancelable(false)
                .canceledOnTouchOutside(true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        mExitDialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        finish();
                    }
                })
                .build();
    }

    /**
     * Back is ignored while the exit dialog is up. From any other tab it returns to the first tab.
     * Example: on tab 1, the first Back jumps to tab 0 and the next Back shows the exit dialog.
     */
    @Override
    public void onBackPressed() {

        if (mExitDialog != null && mExitDialog.isShowing()) {
            return;
        }
        if (mViewpager != null && mViewpager.getCurrentItem() != 0) {
            mViewpager.setCurrentItem(0);
        } else {
            showDialog(mExitDialog);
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

    /**
     * Requests are cancelled by this activity as tag, which the list request sets, so its
     * callbacks do not run against a destroyed activity. Showing dialogs are dismissed before the
     * window goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除对当前activity的请求
        OkGo.getInstance().cancelTag(this);

        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }

        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }

        // Resets the shared ad flag so that another screen is not blocked by a stale "ad showing"
        // state from this one.
        AdCoordinator.getInstance().isAdShowing = false;
    }

    /**
     * The negative button only dismisses the update prompt. The positive button tries the store
     * app first and falls back to the web URL when openMarket returns false, and any exception is
     * swallowed so that finish() still runs.
     */
    private MaterialDialog.ButtonCallback mSkipDialogBtnListener = new MaterialDialog.ButtonCallback() {
        @Override
        public void onNegative(MaterialDialog dialog) {
            super.onNegative(dialog);

            mUpdateDialog.dismiss();
        }

        @Override
        public void onPositive(MaterialDialog dialog) {
            super.onPositive(dialog);
            try {
                String packageName = App.getAppContext().getPackageName();
                String gMarketUri = "https://play.google.com/store/apps/details?id=" + packageName;
                if(!ActivityNav.openMarket(App.getAppContext(), gMarketUri))
                    ActivityNav.openUrl(App.getAppContext(), gMarketUri);
            }
            catch (Exception ex) {
            }

            finish();
        }
    };

    /**
     * Limits the update prompt to once per activity instance, because checkUpdate is reached from
     * both the cache and the network callbacks.
     */
    private boolean mShowUpdate = false;
    /**
     * latestVersionCode comes from the server's isUpdate field, and 0 means there is nothing to
     * offer. Example: installed 20 and server 21 shows the prompt unless a dialog is already up or
     * it was shown before; installed 21 and server 21 does nothing.
     */
    private void checkUpdate(int latestVersionCode) {
        if(latestVersionCode == 0)
            return;

        try {
            int installedVersionCode = AppInfoHelper.getVersionCode(App.getAppContext(), getPackageName());
            if (installedVersionCode < latestVersionCode) {

                if (mExitDialog != null && mExitDialog.isShowing()) {
                    return;
                }
                if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                    return;
                }
                if(mShowUpdate)
                    return;
                mUpdateDialog = new MaterialDialog.Builder(this)
                        .positiveText(R.string.don_update_app)
                        .content(R.string.notes_update_app)
                        .negativeText(R.string.notes_exit_cancel)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .callback(mSkipDialogBtnListener)
                        .build();

                showDialog(mUpdateDialog);
                mShowUpdate = true;
            }

        } catch (Exception ex) {
        }
    }

    /**
     * The token request only logs the result; nothing in this class stores the token.
     */
    private void getListData(){
        mDataLoadTask = new DataLoadTask();
        mDataLoadTask.execute();

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        LogSwitch.i("AppLog", " FirebaseMessaging token==" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        
                        LogSwitch.i("AppLog", " FirebaseMessaging token==" + token);
                    }
                });
    }

    /**
     * Skipped entirely when BillingManager has no instance. For active subscriptions it
     * acknowledges any unacknowledged purchase and ignores the result. It then submits the list to
     * the order server when at least cacheTime has passed since the time stored under the sync
     * key. With an empty or null list it checks history, but only if the App still believes a
     * subscription exists.
     */
    private void syncSubStatus() {
        if(BillingManager.getInstance() != null) {
            QueryPurchasesParams queryPurchasesParams =
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.SkuType.SUBS)
                            .build();
            PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(
                        @NonNull BillingResult billingResult,
                        @Nullable List<Purchase> list) {

                    if(list != null)
                        LogSwitch.i("AppLog", "syncSubStatus  list size=== " + list.size());
                    else
                        LogSwitch.i("AppLog", "syncSubStatus list=== null");

                    if(list != null && list.size() > 0) {
                        for (Purchase purchase : list) {
                            if (!purchase.isAcknowledged()) {
                                BillingManager.getInstance().acknowledgePurchase(purchase, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                                    }
                                });
                            }
                        }

                        // debug builds sync every time, otherwise at most every two days
                        long cacheTime = LogSwitch.debug? 0:2*24*60*60*1000L;
                        // In release builds cacheTime is 172,800,000 ms, so a stored time of 0
                        // always passes. Example: a submission stored 30 hours ago, which is
                        // 108,000,000 ms, is skipped.
                        boolean loadSubListData = System.currentTimeMillis() - App.getInstance().readLong("key_sync_sub_status_time", 0L) >= cacheTime;

                        if(loadSubListData) {
                            new OrderSubmitter(App.getAppContext(), "http://orders.example:8080/color/com/demo/web/servlet/OrderServlet").submitPurchases(list, "check");
                        }
                    }
                    else {
                        LogSwitch.i("AppLog", "syncSubStatus App.getInstance().isSub()-1->" + App.getInstance().isSubscribed());
                        if(App.getInstance().isSubscribed())
                            handlerRestore();
                        LogSwitch.i("AppLog", "syncSubStatus App.getInstance().isSub()-2->" + App.getInstance().isSubscribed());
                    }
                }
            };

            BillingManager.getInstance().queryPurchases(queryPurchasesParams, purchasesResponseListener);
        }
    }

    /**
     * If history is OK and non-empty, it is submitted to the order server. If it is OK but empty
     * or null, the subscribed flag is cleared and SubscriptionChangedEvent tells listeners. Any
     * other response code leaves the stored flag untouched.
     */
    private void handlerRestore(){

        BillingManager.getInstance().queryPurchaseHistory(BillingClient.SkuType.SUBS,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {

                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && list != null && !list.isEmpty()) {
                            LogSwitch.i("AppLog", " syncSubStatus history list size==>>" + list.size());
                            OrderSubmitter oderSubmitter = new OrderSubmitter(App.getAppContext(), "http://orders.example:8080/color/com/demo/web/servlet/OrderServlet");
                            oderSubmitter.submitHistory(list);
                        }
                        else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            LogSwitch.i("AppLog", " syncSubStatus history list size ==>>" + list);
                            App.getInstance().setSubscribed(false);
                            SubscriptionChangedEvent evt = new SubscriptionChangedEvent();
                            EventBus.getDefault().post(evt);
                        }
                    }
                });
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs on a worker
     * thread. All file and JSON work therefore happens off the UI thread, while the views and the
     * network request are touched only after it.
     */
    private class DataLoadTask extends AsyncTask<Void, Void, Void> {
        ImageFixHelper fixHelper;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            fixHelper = new ImageFixHelper();
        }

        /**
         * Reads the fix list from OkGo's cache database. A missing entry makes getData throw,
         * which is caught, so listInfo stays null and the key is removed. Type "1" also deletes
         * the downloaded SVG and thumbnail, while type "0" deletes only the saved work and its
         * thumbnail. Other types, or an empty name, leave files alone.
         */
        private void loadFixList(){
            FixListInfo listInfo = null;

            try{
                CacheEntity<FixListInfo> cacheEntity = CacheManager.getInstance().get("key_image_fix_list_cache", FixListInfo.class);
                listInfo = cacheEntity.getData();
                LogSwitch.i("AppLog", "fix request listInfo==" + listInfo + " cacheEntity" + cacheEntity);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            if(listInfo == null)
                CacheManager.getInstance().remove("key_image_fix_list_cache");

            if(listInfo != null && listInfo.content != null){
                // The list is handed to the repository before any files are deleted, so it holds
                // the full list even if the loop stops partway.
                CatRepository.getInstance().setFixList(listInfo.content);

                for(FixInfo info : listInfo.content){
                    LogSwitch.i("AppLog", "fix content ==>> " + info.name);
                    if(info.type.equals("1") && !TextUtils.isEmpty(info.name)){
                        CatRepository.clearSvgFile(info.name);
                        CatRepository.clearThumbFile(info.name);
                        fixHelper.clearSavedWork(info.name);
                        fixHelper.clearSavedThumb(info.name);
                    }
                    else if(info.type.equals("0") && !TextUtils.isEmpty(info.name)){
                        fixHelper.clearSavedWork(info.name);
                        fixHelper.clearSavedThumb(info.name);
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // An exception from the fix list is caught here, so prepareLocalData still runs.
            try {
                loadFixList();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            prepareLocalData();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Tabs are built early only when local pages exist, so the UI can appear before the
            // network replies.
            if(CatRepository.getInstance().getLocalList() != null
                    && CatRepository.getInstance().getLocalList().size() > 0) {
                initTabAndPager();
                PageListChangedEvent evt = new PageListChangedEvent();
                EventBus.getDefault().post(evt);
            }

            // An empty string on the first run, and afterwards the token saved by the last
            // onSuccess.
            String token = App.getInstance().readString("key_image_list_token", "");
            LogSwitch.i("AppLog", " request token==>>" + token);
            final long startTime = System.currentTimeMillis();

            Analytics.logEvent(App.getAppContext(), "get_list_request");

            // cacheKey links the reply to OkGo's cache so that onCacheSuccess can deliver a stored
            // copy. The tag lets onDestroy cancel the call.
            OkGo.<PageListInfo>get("https://cdn.example/color/com/demo/web/servlet/JsonServlet")
                    .cacheKey("key_image_list_cache")
                    .params("token", token)
                    .params("debug", LogSwitch.debug? "1":"0")
                    .params("version", AppInfoHelper.getAppVersion(App.getAppContext()))
                    .tag(HomeActivity.this)
                    .execute(new JsonCallback<PageListInfo>() {

                        @Override
                        public PageListInfo convertResponse(Response response) throws Throwable {

                            try {
                                if(response != null && response.body() != null) {
                                    String output = response.body().string();
                                    LogSwitch.i("AppLog", "request  response.code()==  "+response.code());
                                    Gson gson = new Gson();
                                    return gson.fromJson(output, PageListInfo.class);
                                }
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }

                            return null;
                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<PageListInfo> response) {
                            // Assumes getException() is non-null for every error OkGo reports
                            // here.
                            LogSwitch.i("AppLog", " request onError==>>" + response.code() + " response.message==" + response.message() + " getException==" + response.getException().getMessage());
                            // An error on the cached copy clears the App preference stored under
                            // the cache key. A network error shows a toast for 2000 ms.
                            if (response.isFromCache()) {
                                App.getInstance().writeString("key_image_list_cache", "");
                            }
                            else{
                                ToastUtil.getInstance().show(App.getAppContext(), App.getAppContext().getResources().getString(R.string.network_error), 2000);
                            }
                        }

                        @Override
                        public void downloadProgress(com.lzy.okgo.model.Progress progress) {
                        }

                        @Override
                        public void uploadProgress(com.lzy.okgo.model.Progress progress) {
                        }

                        @Override
                        public void onStart(Request<PageListInfo, ? extends Request> request) {
                            LogSwitch.i("AppLog", " request onstart==>>");
                        }

                        @Override
                        public void onFinish() {
                            LogSwitch.i("AppLog", " request onFinish cost==>>" + (System.currentTimeMillis() - startTime) );
                        }

                        @Override
                        public void onCacheSuccess(com.lzy.okgo.model.Response<PageListInfo> response) {
                            LogSwitch.i("AppLog", " request onCacheSuccess==>>" + ((response.body() == null || response.body().content == null) ? null : response.body().content.size()) + " cost==>>" + (System.currentTimeMillis() - startTime) );
                            if (response.body() != null) {
                                PageListInfo listInfo = response.body();
                                if(listInfo.content != null) {
                                    CatRepository.getInstance().setOnlineList(listInfo.content);

                                    PageListChangedEvent evt = new PageListChangedEvent();
                                    EventBus.getDefault().post(evt);
                                }
                                int  upversion = listInfo.isUpdate;
                                checkUpdate(upversion);
                            }

                            initTabAndPager();
                        }

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<PageListInfo> response) {
                            LogSwitch.i("AppLog", " request onSuccess==>>" + ((response.body() == null || response.body().content == null) ? null : response.body().content.size()) + " cost==" + (System.currentTimeMillis() - startTime) );
                            Analytics.logEvent(App.getAppContext(), "get_list_succ");

                            if (response.body() != null) {
                                PageListInfo listInfo = response.body();
                                String token = listInfo.token;
                                // Only a non-empty token replaces the stored one, so a reply
                                // without a token keeps the previous value.
                                if(!TextUtils.isEmpty(token))
                                    App.getInstance().writeString("key_image_list_token", token);

                                if(listInfo.content != null) {
                                    CatRepository.getInstance().setOnlineList(listInfo.content);

                                    PageListChangedEvent evt = new PageListChangedEvent();
                                    EventBus.getDefault().post(evt);

                                    // Only a fresh network list triggers a banner refresh; the
                                    // cached path does not.
                                    BannerRefreshEvent evtbr = new BannerRefreshEvent();
                                    EventBus.getDefault().post(evtbr);
                                }

                                int  upversion = listInfo.isUpdate;
                                checkUpdate(upversion);
                            }

                            initTabAndPager();
                        }
                    });
        }
    }

    /**
     * Runs on the worker thread. Each category's content entries become PageInfo objects with id
     * "-1", the category's sequence, id and name, and isFromCache set. Example: content "a" gives
     * imageUrl "svglocal/a.svg" and thumbnailUrl "<imageDir>/a.png". A parse failure is caught and
     * leaves the repository unchanged.
     */
    private void prepareLocalData(){
        String localData = StoragePaths.readLocalData(HomeActivity.this);
        if(localData != null) {
            try {
                ArrayList<LocalPageInfo> localListInfo;
                List<PageInfo> contentInfoList = new ArrayList<>();
                Type listType = new TypeToken<ArrayList<LocalPageInfo>>() {
                }.getType();
                Gson gson = new Gson();
                localListInfo = gson.fromJson(localData, listType);

                for (LocalPageInfo localInfo : localListInfo) {
                    for (LocalContentInfo content : localInfo.localContentInfo) {
                        PageInfo info = new PageInfo();
                        PageCat cat = new PageCat();
                        info.id = "-1";
                        info.name = content.name;
                        info.sequence = localInfo.sequence;
                        info.pageCat = cat;
                        info.pageCat.catId = localInfo.catId;
                        info.pageCat.catName = localInfo.name;
                        info.saleType = content.saleType;
                        info.imageUrl = "svglocal/" + content.name + ".svg";
                        info.thumbnailUrl = StoragePaths.getImageDir() + "/" + content.name + ".png";
                        info.isFromCache = true;

                        contentInfoList.add(info);
                    }
                }

                CatRepository.getInstance().setLocalList(contentInfoList);
                // Clears the online list so that refresh rebuilds from local pages only until the
                // network reply sets it again.
                CatRepository.getInstance().setOnlineList(new ArrayList<PageInfo>());

                CatRepository.getInstance().refresh();

                LogSwitch.i("AppLog", "local list size== " + contentInfoList.size());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            // Makes sure the image directory exists before it is listed or unzipped into.
            File imgDir = new File(StoragePaths.getImageDir());
            if (!imgDir.exists()) {
                imgDir.mkdirs();
            }

            // When the stored app version differs from the running one, local.zip is unpacked
            // again and the new version is recorded. On a first run the stored value is "", so the
            // unpack always happens.
            String currentVersion = App.getInstance().readString(App.appCodeKey, "");
            if(!currentVersion.equals(""+ AppInfoHelper.getAppVersion(this))){
                if(imgDir.list() != null && imgDir.list().length > 0){
                    imgDir.delete();
                }

                if (!imgDir.exists()) {
                    imgDir.mkdirs();
                }

                AssetUnzipper.unzip(App.getAppContext(), "local.zip", StoragePaths.getImageDir());

                //update
                App.getInstance().writeString(App.appCodeKey, ""+ AppInfoHelper.getAppVersion(this));
            }

            // Also unpacks when the directory holds fewer files than there are local pages.
            // Example: 40 files for 50 local pages triggers an unzip.
            if(imgDir.list() != null && imgDir.list().length < CatRepository.getInstance().getLocalList().size()) {
                AssetUnzipper.unzip(App.getAppContext(), "local.zip", StoragePaths.getImageDir());
            }
        }
        catch (Exception ex){
        }
    }

    /**
     * The tabs are added in the order pictures, my work, daily, discovery, matching adapter
     * positions 0 to 3. One listener moves the tab when a page is swiped, and the other moves the
     * page when a tab is tapped.
     */
    private void initTabAndPager() {
        if (!mTabsInitialized) {
            mTab = findViewById(R.id.tab);
            mTab.removeAllTabs();
            mTab.setTabMode(TabLayout.MODE_AUTO);

            TabLayout.Tab tabPictures = mTab.newTab();
            tabPictures.setCustomView(getCustomTab(R.string.home_tab_sudoku, App.getAppContext().getResources().getDrawable(R.drawable.tap_sudoku)));
            mTab.addTab(tabPictures);

            TabLayout.Tab tabMyWork = mTab.newTab();
            tabMyWork.setCustomView(getCustomTab(R.string.home_tab_mywork, App.getAppContext().getResources().getDrawable(R.drawable.tap_mywork)));
            mTab.addTab(tabMyWork);

            TabLayout.Tab tabDaily = mTab.newTab();
            tabDaily.setCustomView(getCustomTab(R.string.home_tab_news, App.getAppContext().getResources().getDrawable(R.drawable.tap_news)));
            mTab.addTab(tabDaily);

            TabLayout.Tab tabDiscovery = mTab.newTab();
            tabDiscovery.setCustomView(getCustomTab(R.string.home_tab_discovery, App.getAppContext().getResources().getDrawable(R.drawable.tap_discover)));
            mTab.addTab(tabDiscovery);

            if(mAdapter == null)
                mAdapter = new HomePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mViewpager.setAdapter(mAdapter);
            // A limit of 3 next to any page keeps all four fragments alive.
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT still lets only the visible fragment reach the
            // resumed state.
            mViewpager.setOffscreenPageLimit(3);
            mViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTab));
            mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    mViewpager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            mTabsInitialized = true;
        }
    }

    /**
     * Inflated with a null parent, so the layout_* attributes on the root are not applied; the
     * TabLayout sizes the view itself.
     */
    public View getCustomTab(int titleId, Drawable drawable) {
        RelativeLayout rlCustom = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_tab_custom, null);
        ImageView imageView = rlCustom.findViewById(R.id.iv_tab);
        imageView.setImageDrawable(drawable);
        TextView tv_txt = rlCustom.findViewById(R.id.tag_tv);
        tv_txt.setText(titleId);
        return rlCustom;
    }

    /**
     * Does nothing when the activity has no window. Otherwise it shows the dialog and then lets
     * BadgeImageLoader adjust the activity window.
     */
    private void showDialog(Dialog dialog){
        Window win = getWindow();
        if(win == null) {
            return;
        }

        dialog.show();
        BadgeImageLoader.adjustWindow(win);
    }

    /**
     * The four fragments are created along with the adapter, and getItem returns the same instance
     * each time. Position 2 is the daily/news page and position 3 is discovery.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter {

        Fragment imageListFragment = new ImageListFragment();
        Fragment myWorkFragment = new MyWorkFragment();
        Fragment discoveryFragment = new DiscoveryFragment();
        Fragment dailyFragment = new DailyFragment();

        public HomePagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @NonNull

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return imageListFragment;
                case 1:
                    return myWorkFragment;
                case 2:
                    return dailyFragment;
                case 3:
                    return discoveryFragment;
            }
            // Unreachable while getCount returns 4.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            final Context context = HomeActivity.this.getApplicationContext();
            final Resources resources = context.getResources();
            switch (position) {
                case 0:
                    return resources.getString(R.string.home_tab_sudoku);
                case 1:
                    return resources.getString(R.string.home_tab_mywork);
                case 2:
                    return resources.getString(R.string.home_tab_news);
                case 3:
                    return resources.getString(R.string.home_tab_discovery);
                default:
                    return "";
            }
        }


    }

    /**
     * Returns true below API 33, where posting notifications needs no runtime grant, or when
     * POST_NOTIFICATIONS is granted.
     */
    public boolean checkNotifyEnabled(Activity activity, String tag) {

        if ((Build.VERSION.SDK_INT < 33)
            || (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
            ) {
            return true;
        }

        return false;
    }

    /**
     * Below API 33 nothing is requested. On API 33 and above, either branch asks for
     * POST_NOTIFICATIONS with request code 10, which onPermissionsGranted checks.
     */
    public void applyNotify(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, Manifest.permission.ACTIVITY_RECOGNITION)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 10);
            }
            else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 10);
            }
        }
    }

    /**
     * Binds to MyNotification with BIND_AUTO_CREATE and unbinds as soon as it connects. When the
     * binder is the service's LocalBinder with a live service, it enqueues a tagged WorkerMnr
     * request on API 31 and above, starts a foreground service on API 26 to 30, and starts a plain
     * service on older versions. Start failures are swallowed.
     */
    private void showNotification(Context context){
        final Intent intent = new Intent(App.getInstance().getApplicationContext(), MyNotification.class);

        bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if(service instanceof MyNotification.LocalBinder && ((MyNotification.LocalBinder)service).getService() != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= 31){
                            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(WorkerMnr.class)
                                    .addTag("MNR_BACK_UP_WORK")
                                    .build();
                            WorkManager.getInstance(context).enqueue(request);
                        }
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            context.startForegroundService(intent);
                        else
                            context.startService(new Intent(intent));
                    }
                    catch (Exception ex){

                    }
                }

                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Code 10 is the notification request made in applyNotify; the storage code needs no
        // handling here.
        if (requestCode == 10) {
            showNotification(this);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial can only be undone in system settings, so the dialog that leads there
        // is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands results to EasyPermissions, which calls the granted and denied callbacks and any
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The request is made only when either storage permission is missing; after a grant the
     * annotation runs this method again, and it then returns without asking.
     */
    @AfterPermissionGranted(REQUEST_CODE_FILE_PERMISSIONS)
    public void requestCodeFilePermissions() {
        String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "permission", REQUEST_CODE_FILE_PERMISSIONS, perms);
        }
    }

}
