/*
 * Builds the home picture list screen: a swipeable banner on top and a tab pager of category lists
 * below. On view creation it shows a default banner and a single featured tab. A
 * PageListChangedEvent, delivered on the main thread, rebuilds one tab per category held in
 * CatRepository and, once per instance, asks the server for the banner list; each
 * BannerRefreshEvent asks again. The banner response, from the network or from OkGo's cache,
 * becomes banner items whose click runnables open pictures, categories, the pay screen, the store
 * page or a questionnaire. mData and mTitleList are shared by the event handler and the pager
 * adapter and must stay in step.
 */
package pixel.art.paint.color.by.number.draw.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.pixplicity.sharp.LogSwitch;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.CatActivity;
import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.activity.QuestionActivity;
import pixel.art.paint.color.by.number.draw.ad.AdCoordinator;
import pixel.art.paint.color.by.number.draw.ad.AdTimer;
import pixel.art.paint.color.by.number.draw.ad.FullAdManager;
import pixel.art.paint.color.by.number.draw.bean.BannerInfo;
import pixel.art.paint.color.by.number.draw.bean.BannerItem;
import pixel.art.paint.color.by.number.draw.bean.BannerListInfo;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.common.ActivityNav;
import pixel.art.paint.color.by.number.draw.common.AppInfoHelper;
import pixel.art.paint.color.by.number.draw.common.Analytics;
import pixel.art.paint.color.by.number.draw.common.BadgeImageLoader;
import pixel.art.paint.color.by.number.draw.common.ResourcePreloader;
import pixel.art.paint.color.by.number.draw.common.ToastUtil;
import pixel.art.paint.color.by.number.draw.data.CatRepository;
import pixel.art.paint.color.by.number.draw.event.BannerRefreshEvent;
import pixel.art.paint.color.by.number.draw.event.PageListChangedEvent;
import pixel.art.paint.color.by.number.draw.view.DismissOnTapPopup;
import pixel.art.paint.color.by.number.draw.view.NativeAdPopup;
import pixel.art.paint.color.by.number.draw.view.SeekBarWithNumber;
import pixel.art.paint.color.by.number.draw.view.UnlockCountdownPopup;

/**
 * 图片列表
 */
public class ImageListFragment extends BaseFragment {
    /**
     * Created once in initViews and set on mPager again after every rebuild in onMessageEvent, so
     * it always reads the current mData and mTitleList.
     */
    private CatPagerAdapter mAdapter;
    private ViewPager mPager;
    private XBanner mBanner;
    private TabLayout mTab;
    /**
     * One fragment per tab, in tab order. Index 0 is always the featured list with category type
     * 0.
     */
    private ArrayList<ColorCatListFragment> mData = new ArrayList<>();
    /**
     * Titles for the tabs after the first, so tab i takes its title from index i - 1. This list
     * must hold exactly one entry less than mData.
     */
    private ArrayList<String> mTitleList = new ArrayList<>();
    /**
     * Not assigned anywhere in this class. showFreeVipDialog returns its dialog to the caller
     * instead of storing it here.
     */
    private AlertDialog mFreeVipAlertDialog;

    /**
     * mSubTipsPosted limits the tips dialog to one post per instance. mBannerListRequested limits the
     * size-triggered banner request to one.
     */
    boolean mSubTipsPosted = false;
    boolean mBannerListRequested = false;
    /**
     * Base for localized banner image paths. The language code and a file name are appended,
     * giving base + "ja/banner1.png" for Japanese.
     */
    String urlBanner = "https://banner-cdn.example/app/banner/";
    String bannerName1 = "tc_000004981";
    String bannerName2 = "tc_000005851";
    /**
     * Example: a banner entry of type "12" goes to CatRepository.addBannerCat with a
     * language-specific URL from getBannerUrl. An entry of type "5" goes into the home banner
     * instead.
     */
    int bannerLimtNotForMain = 9;//类型大于此值的Banner不放到主页

    /**
     * Serves the fragments in mData by position. FragmentStatePagerAdapter keeps only saved state
     * for pages that are not shown, so the fragment instances in mData can be replaced on a
     * rebuild.
     */
    private class CatPagerAdapter extends FragmentStatePagerAdapter {

        public CatPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mData.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is the featured tab, whose title is not stored in mTitleList. Every other
            // position is shifted down by one to index that list.
            if (position == 0) {
                return App.getAppContext().getResources().getString(R.string.featured);
            }
            // A position with no title, such as when the two lists drift apart during a rebuild,
            // falls through to an empty title instead of crashing the tab strip.
            try {
                return mTitleList.get(position - 1);
            } catch (Exception e) {

            }
            return "";
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registering here rather than in onCreateView means events can arrive before initViews
        // has run. The handlers then fail inside their own try blocks, which swallow the error.
        super.onCreate(savedInstanceState);
        // 注册（订阅）事件总线
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 反注册（取消订阅）事件总线
        EventBus.getDefault().unregister(this);
        // Requests from getData are tagged with this fragment, so this drops any banner request
        // still in flight once the fragment is destroyed.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Maps a category id to its localized tab title. Ids 1 to 15 are the regular categories and
     * 333 is the subscriber-only tab added in onMessageEvent. Any other id yields an empty title.
     */
    private String getCatNameById(int id) {
        String name = "";

        Resources res = App.getAppContext().getResources();

        switch (id) {
            case 1: //精选
                name = res.getString(R.string.cat_featured);
                break;

            case 2: //动物
                name = res.getString(R.string.animals);
                break;

            case 3: //美食
                name = res.getString(R.string.food);
                break;

            case 4: //花卉
                name = res.getString(R.string.flowers);
                break;

            case 5: //抽象
                name = res.getString(R.string.abstract_text);
                break;

            case 6: //动漫
                name = res.getString(R.string.anime);
                break;

            case 7: //建筑
                name = res.getString(R.string.buildings);
                break;

            case 8: //风景
                name = res.getString(R.string.landscapes);
                break;

            case 9: //玩乐
                name = res.getString(R.string.play);
                break;

            case 10: //节假日
                name = res.getString(R.string.holiday);
                break;

            case 11: //曼陀罗
                name = res.getString(R.string.mandala);
                break;

            case 12: //魔法
                name = res.getString(R.string.magic);
                break;

            case 13: //点点点
                name = res.getString(R.string.point);
                break;

            case 14://图案
                name = res.getString(R.string.pattern);
                break;

            case 15://幻想
                name = res.getString(R.string.fantasy);
                break;

            case 333:
                name = res.getString(R.string.subscribers);
                break;

        }

        return name;
    }

    private void getData() {
        // The token the server returned on the last successful response is sent back with each
        // request. It starts empty and is cleared again after a cached-response error.
        String token = App.getInstance().readString("key_image_banner_list_token", "");
        LogSwitch.i("devlog", "banner request token==>>" + token);
        final long startTime = System.currentTimeMillis();
        // The cache key lets OkGo deliver a stored copy through onCacheSuccess as well as fresh
        // data through onSuccess. Both paths end in updateBannerList, so the banner can be built
        // twice for one request.
        OkGo.<BannerListInfo>get("https://api.example/app/web/servlet/BannerJsonServlet").cacheKey("key_image_banner_list_cache").params("token", token).params("debug", LogSwitch.debug ? "1" : "0").params("version", AppInfoHelper.getVersion(App.getAppContext())).tag(this).
                execute(new AbsCallback<BannerListInfo>() {

                    @Override
                    public void uploadProgress(Progress progress) {

                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<BannerListInfo> response) {
                        LogSwitch.i("devlog", "banner request onError==>>" + response.code() + " response.message==" + response.message() + " getException==" + response.getException().getMessage());
                        // When isFromCache() holds, the saved token is cleared, so the next request sends an
                        // empty token.
                        if (response.isFromCache()) {
                            App.getInstance().writeString("key_image_banner_list_token", "");
                        }
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<BannerListInfo> response) {
                        // The log only reports how many entries arrived and how long the request
                        // took since startTime. A null body or null content is logged as null.
                        LogSwitch.i("devlog", "banner request onSuccess==>>" + ((response.body() == null || response.body().content == null) ? null : response.body().content.size()) + " cost==" + (System.currentTimeMillis() - startTime));
                        if (response.body() != null) {
                            BannerListInfo bannerListInfo = response.body();
                            // The banner list is applied before the new token is saved. An empty
                            // or missing token leaves the previously stored one unchanged.
                            String token = bannerListInfo.token;
                            if (bannerListInfo.content != null) {
                                //更新主页Banner
                                updateBannerList(bannerListInfo.content);
                            }
                            if (!TextUtils.isEmpty(token)) {
                                App.getInstance().writeString("key_image_banner_list_token", token);
                            }
                        }
                    }

                    @Override
                    public void onStart(Request<BannerListInfo, ? extends Request> request) {
                    }

                    @Override
                    public void downloadProgress(Progress progress) {

                    }

                    // Runs before onSuccess or onError and turns the raw HTTP body into a
                    // BannerListInfo with Gson. Any parse or read failure is printed and null is
                    // returned, which onSuccess treats as no data.
                    @Override
                    public BannerListInfo convertResponse(Response response) throws Throwable {
                        try {
                            if (response != null) {
                                if (response.body() == null) {
                                    return null;
                                }

                                // The body can be read as a string only once, so it is read here
                                // and then passed to Gson.
                                String bodyStr = response.body().string();
                                LogSwitch.i("devlog", "banner request  response.code()==  " + response.code());
                                return new Gson().fromJson(bodyStr, BannerListInfo.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void onCacheSuccess(com.lzy.okgo.model.Response<BannerListInfo> response) {
                        // A cached copy is applied straight away, so the banner can show the last
                        // known list before the network answers.
                        LogSwitch.i("devlog", "banner request onCacheSuccess==>>" + ((response.body() == null || response.body().content == null) ? null : response.body().content.size()));
                        if (response.body() != null) {
                            ArrayList<BannerInfo> arrayList = response.body().content;
                            if (arrayList != null) {
                                //更新主页Banner
                                updateBannerList(arrayList);
                            }

                        }
                    }

                    @Override
                    public void onFinish() {
                        LogSwitch.i("devlog", "banner request onFinish==>>");
                    }
                });
    }

    //更新Banner
    private void updateBannerList(ArrayList<BannerInfo> bannerInfoList) {
        // An empty or null list returns at once. The banner keeps whatever it showed before, and
        // the repository's banner categories are not cleared.
        if (bannerInfoList == null || bannerInfoList.isEmpty()) {
            return;
        }
        // The daily page and the page list are refreshed first, because every entry below is kept
        // only if findPage finds its name. A failure here is printed and the build goes on with
        // the old data.
        try {
            CatRepository.getInstance().refreshDailyPage();
            CatRepository.getInstance().refreshPageList();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            final ArrayList<BannerItem> items = new ArrayList<>();
            final HashMap<String, BannerItem> catMap = new HashMap<>();//已加入主页Banner的类型
            // Banner categories are cleared before rebuilding, so categories from an earlier
            // response don't build up across calls.
            CatRepository.getInstance().clearBannerCats();

            //下标从0开始
            for (int i = 0; i < bannerInfoList.size(); i++) {
                // Type "0" marks a single picture. Entries of any type whose name has no page in
                // the repository are skipped entirely. A null type makes equals throw, and the
                // outer catch then drops the whole update.
                if (bannerInfoList.get(i).type.equals("0") && (CatRepository.getInstance().findPage(bannerInfoList.get(i).name) != null)) {
                    BannerItem item = new BannerItem();
                    item.url = bannerInfoList.get(i).url;
                    item.name = bannerInfoList.get(i).name;
                    item.imageRes = R.drawable.banner_image;
                    item.onClick = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Unlock state is read when the item is tapped, not when it is
                                // built, so a picture unlocked after the banner was made opens
                                // directly.
                                boolean isUnlocked = CatRepository.isUnlocked(item.name);
                                PageInfo page = CatRepository.getInstance().findPage(item.name);
                                if (page != null) {

                                    // While AdCoordinator reports isAdShowing, the click is ignored
                                    // and nothing opens.
                                    if (AdCoordinator.getInstance().isAdShowing) {
                                        return;
                                    }

                                    // The tapped page's name is stored in App.appTag before any
                                    // screen opens. The same happens for the daily item and the
                                    // default banner items.
                                    App.getInstance().appTag = page.name;
                                    //记录当前点击的图片
                                    try {
                                        // The page is recorded on the fragment of the tab
                                        // currently shown. If the pager index is outside mData,
                                        // the exception is swallowed and the click still goes
                                        // ahead.
                                        if (mData != null && mData.size() > 0 && mData.get(mPager.getCurrentItem()) != null) {
                                            mData.get(mPager.getCurrentItem()).mCurrentPageInfo = page;
                                        }
                                    } catch (Exception e) {
                                    }

                                    // saleType 1 needs an unlock unless it is already unlocked or
                                    // the user is subscribed, and this shows the countdown popup.
                                    // saleType 2 goes to the pay screen for non-subscribers. Every
                                    // other case opens the painting screen.
                                    if (page.saleType == 1 && !isUnlocked && !App.getInstance().isSubscribed()) {
                                        UnlockCountdownPopup unlockCountdownPopup = new UnlockCountdownPopup(getActivity(), mBanner, page);
                                        unlockCountdownPopup.showWithAnimation();

                                        Analytics.logEvent(App.getAppContext(), "reward_unlock_show");
                                    } else if (page.saleType == 2 && !App.getInstance().isSubscribed()) {
                                        ActivityNav.start(App.getInstance(), PayActivity.class);
                                    } else {
                                        ColorPaintActivity.startActivity(page.imageUrl, page.name, page.isFromCache, false);
                                    }
                                }

                            } catch (Exception e) {
                            }
                        }
                    };

                    items.add(item);
                } else if (CatRepository.getInstance().findPage(bannerInfoList.get(i).name) != null){
                    final BannerInfo bannerInfo = bannerInfoList.get(i);
                    BannerItem item = null;
                    // catMap records only types at or below bannerLimtNotForMain, because only
                    // those are put into it after being added to the home banner.
                    if (!catMap.containsKey(bannerInfoList.get(i).type)){
                        item = new BannerItem();
                        String type = bannerInfoList.get(i).type;
                        // A type that isn't a number stays 0 and is treated as a home banner
                        // category.
                        int  typeInt = 0;
                        try {
                            typeInt = Integer.parseInt(type);
                        } catch (Throwable e){
                            e.printStackTrace();
                        }

                        if (typeInt > bannerLimtNotForMain){
                            item.url = getBannerUrl(bannerInfoList.get(i).url);
                        } else {
                            item.url = bannerInfoList.get(i).url;
                        }
                        item.name = bannerInfoList.get(i).name;
                        item.imageRes = R.drawable.new_cat_image;
                        item.onClick = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The tapped category's BannerInfo is passed to CatActivity
                                    // through the App singleton, not through intent extras.
                                    App.getInstance().banner = bannerInfo;
                                    ActivityNav.start(App.getAppContext(), CatActivity.class);
                                } catch (Exception e){}
                            }
                        };

                        // Types above the limit go to the repository's banner categories. Lower
                        // types go into the home banner and are recorded so that later entries of
                        // the same type don't add a second item.
                        try {
                            if (typeInt > bannerLimtNotForMain){
                                CatRepository.getInstance().addBannerCat(item, type);
                            } else {
                                items.add(item);
                                catMap.put(bannerInfoList.get(i).type, item);
                            }
                        } catch (Throwable e){
                            e.printStackTrace();
                        }

                    }
                    // Runs for every matching entry, including repeats of the same type, so each
                    // category collects all its pages.
                    PageInfo page = CatRepository.getInstance().findPage(bannerInfoList.get(i).name);
                    CatRepository.getInstance().addCatPage(bannerInfoList.get(i).type, page);
                }
            }

            LogSwitch.i("devlog"," network banner list size== " + items.size());
            // The extra items are appended only when at least one server entry produced a home
            // banner item. Otherwise the banner keeps the defaults built in initViews.
            if (items.size() > 0){
                // A rate item with no URL, so Glide shows its placeholder drawable. Tapping it
                // opens the app's store page in the market app, or in a browser if that fails.
                BannerItem item = new BannerItem();
                item.imageRes = R.drawable.banner_rate;
                item.onClick = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String url = "https://play.google.com/store/apps/details?id=" + App.getAppContext().getPackageName();
                            if (!ActivityNav.openMarket(App.getAppContext(), url)) {
                                ActivityNav.openUrl(App.getAppContext(), url);
                            }
                        } catch (Exception e) {
                        }

                    }
                };
                items.add(item);

                // The VIP and questionnaire images use the language code as a folder name. An
                // empty code gives an empty URL, and only the placeholder drawable is shown.
                String lName = Locale.getDefault().getLanguage();
                BannerItem vipItem = new BannerItem();
                vipItem.imageRes = R.drawable.banner_vip;
                if (!TextUtils.isEmpty(lName)) {
                    vipItem.url = urlBanner + lName + "/banner_vip.png";
                } else {
                    vipItem.url = "";
                }
                vipItem.onClick = new Runnable() { //vip banner
                    @Override
                    public void run() {
                        try {
                            if (!App.getInstance().isSubscribed()) {
                                ActivityNav.start(App.getAppContext(), PayActivity.class);
                            } else {
                                ToastUtil.getInstance().show(App.getAppContext(), App.getAppContext().getResources().getString(R.string.congratulations), 1500);
                            }
                        } catch (Exception e) {
                        }

                    }
                };

                // Subscription state is read when the list is built, so a later subscription only
                // hides the VIP item on the next rebuild.
                if (!App.getInstance().isSubscribed()) {
                    items.add(vipItem);
                }

                // The daily item's position is fixed before it is appended. Example: 3 picture
                // items + rate + VIP gives dailyIndex 5, and the daily item sits at position 5.
                int dailyIndex = items.size();
                final PageInfo dailyPage = CatRepository.getInstance().getDailyPage();
                boolean bShowDailyBg = false;
                // Without a daily page no daily item is added. showDaily then stays false, so the
                // daily layout is never drawn even if a later position equals dailyIndex.
                if (dailyPage != null) {
                    BannerItem dailyItem = new BannerItem();
                    dailyItem.onClick = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                App.getInstance().appTag = dailyPage.name;
                                ColorPaintActivity.startActivity(dailyPage.imageUrl, dailyPage.name, dailyPage.isFromCache, false);

                                try {
                                    if (FullAdManager.getInstance().tryShowFullAdOnResume(getActivity())){
                                        FullAdManager.getInstance().showFullAdByType(getActivity());
                                    }
                                } catch (Throwable e){
                                    e.printStackTrace();
                                }

                            } catch (Throwable e) {
                                e.printStackTrace();
                            }


                        }
                    };
                    items.add(dailyItem);
                    bShowDailyBg = true;
                }

                //问卷调查
                BannerItem questionItem = new BannerItem();
                questionItem.imageRes = R.drawable.banner_questionnaire;
                if (!TextUtils.isEmpty(lName)) {
                    questionItem.url = urlBanner + lName + "/questionnaire2.png";
                } else {
                    questionItem.url = "";
                }
                questionItem.onClick = new Runnable() {
                    @Override
                    public void run() {
                        if (App.getInstance().shouldShowQuestion()) {
                            ActivityNav.start(App.getAppContext(), QuestionActivity.class);
                        } else {
                            ToastUtil.getInstance().show(App.getAppContext(), App.getAppContext().getResources().getString(R.string.thank_for_fill), 1500);
                        }
                    }
                };

                // The questionnaire is added only while shouldShowQuestion holds. Its click checks
                // the flag again in case it changed since the build.
                if (App.getInstance().shouldShowQuestion()) {
                    items.add(questionItem);
                }


                // The same items list drives the data, the image loader and the click listener, so
                // positions in all three match.
                mBanner.setBannerData(R.layout.layout_banner_item, items);
                // A final copy is needed because the anonymous adapter below captures it, and
                // bShowDailyBg is assigned after its declaration.
                final boolean showDaily = bShowDailyBg;
                mBanner.loadImage(new XBanner.XBannerAdapter() {
                    @Override
                    public void loadBanner(XBanner banner, Object model, View view, int position) {
                        BannerItem item = items.get(position);
                        // The daily slot gets its own background, a fixed picture, the daily
                        // page's badge and a "day, month" title. Any failure there is printed and
                        // leaves the slot partly drawn.
                        if (showDaily && position == dailyIndex) {
                            try {
                                View rlBg = view.findViewById(R.id.image_daily_bg);
                                rlBg.setVisibility(View.VISIBLE);
                                ImageView imageView = view.findViewById(R.id.image);
                                Glide.with(ImageListFragment.this).load(R.drawable.banner_new).centerCrop().into(imageView);

                                final ImageView imageDPIcon = view.findViewById(R.id.image_daily_icon);
                                final TextView tvTitle = view.findViewById(R.id.tv_daily_title);
                                BadgeImageLoader.load(dailyPage, ImageListFragment.this, imageDPIcon);
                                tvTitle.setText(dailyPage.mDay + ", " + getMonthString(dailyPage.mMonth));
                            }catch (Throwable e){
                                e.printStackTrace();
                            }

                        } else {
                            // The daily background is hidden for every other position so that only
                            // the daily slot shows it. The image then loads from item.url, with
                            // imageRes as the placeholder.
                            View rlBg = view.findViewById(R.id.image_daily_bg);
                            rlBg.setVisibility(View.GONE);
                            ImageView imageView = view.findViewById(R.id.image);
                            Glide.with(ImageListFragment.this).load(item.url).centerCrop().placeholder(item.imageRes).into(imageView);
                        }
                    }
                });

                // Each tap runs the runnable stored on the item. Items without one, such as the
                // daily item when its page is missing, simply do nothing.
                mBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                    @Override
                    public void onItemClick(XBanner banner, Object model, View view, int position) {

                        Runnable onClick = items.get(position).onClick;
                        if (onClick != null) {
                            onClick.run();
                        }
                    }
                });
            }



        } catch (Exception e){
        }
    }


    //根据系统语言替换为对应语言的Banner地址
    public String getBannerUrl(String urlPre){
        // If nothing matches, or anything throws, the URL passed in is returned unchanged.
        String url = urlPre;
        try {
            String lName = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(lName)) {
                // Only the last path segment is kept. For "x/y/cat.png" with language "fr",
                // picName is "cat.png" and the result is the French folder under the banner host
                // plus "cat.png".
                String[] tArray = urlPre.split("/");
                String picName = "";
                if (tArray != null && tArray.length > 0) {
                    picName = tArray[tArray.length - 1];
                }
                // Matching uses substrings of the language code and the first match wins, so the
                // order of these checks decides the folder when a code contains more than one of
                // the fragments.
                if (lName.toLowerCase().indexOf("ja") > -1){
                    url = "https://banner-cdn.example/app/banner/ja/" + picName;
                } else if (lName.toLowerCase().indexOf("pt") > -1){
                    url = "https://banner-cdn.example/app/banner/pt/" + picName;
                } else if (lName.toLowerCase().indexOf("es") > -1){
                    url = "https://banner-cdn.example/app/banner/es/" + picName;
                } else if (lName.toLowerCase().indexOf("fr") > -1){
                    url = "https://banner-cdn.example/app/banner/fr/" + picName;
                } else if (lName.toLowerCase().indexOf("in") > -1){
                    url = "https://banner-cdn.example/app/banner/in/" + picName;
                } else if (lName.toLowerCase().indexOf("zh") > -1){
                    url = "https://banner-cdn.example/app/banner/zh/" + picName;
                }

            }
        } catch (Throwable e){
            e.printStackTrace();
        }

        return url;
    }

    @Override
    public View getContentLayout(ViewGroup parent) {
        // The layout is inflated without a parent, and the views are wired up before the root is
        // returned, so mBanner, mTab and mPager exist before any event handler touches them.
        View rootView = getLayoutInflater().inflate(R.layout.fragment_image_list, null);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        mBanner = rootView.findViewById(R.id.banner);
        mTab = rootView.findViewById(R.id.tab);
        mPager = rootView.findViewById(R.id.pager);

        // Scrollable mode lets the tab strip hold more tabs than fit on screen once onMessageEvent
        // adds categories.
        mTab.setTabMode(TabLayout.MODE_SCROLLABLE);

        mTab.addTab(mTab.newTab().setText(R.string.featured));
        mTab.addTab(mTab.newTab().setText(R.string.my_works));

        // Cleared so that a re-created view starts with only the featured fragment. The category
        // tabs come back with the next PageListChangedEvent.
        mData.clear();

        ColorCatListFragment fragment1 = new ColorCatListFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("key_cat_type", 0);
        fragment1.setArguments(bundle1);
        mData.add(fragment1);

        // Only the visible page is moved to resumed. setupWithViewPager then replaces the two tabs
        // added above with one tab per adapter page.
        mAdapter = new CatPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mPager.setAdapter(mAdapter);
        mPager.setOffscreenPageLimit(1);
        mTab.setupWithViewPager(mPager);

        LogSwitch.i("devlog", " Locale.getDefault().getLanguage()==>>" + Locale.getDefault().getLanguage());
        String lName = "";
        // Only Japanese gets localized images for the two default picture banners. Other languages
        // leave the URL empty and show the bundled drawables.
        if (Locale.getDefault().getLanguage().contains("ja")) {
            //Banner定制
            lName = Locale.getDefault().getLanguage();
        }

        // The default banner shown before any server response: the two named pictures, then VIP
        // for non-subscribers and the questionnaire while it is still wanted.
        final ArrayList<BannerItem> items = new ArrayList<>();
        BannerItem item = new BannerItem();
        item.imageRes = R.drawable.banner1;
        if (!TextUtils.isEmpty(lName)){
            item.url = urlBanner + lName + "/banner1.png";
        } else {
            item.url = "";
        }
        item.name = bannerName1;
        item.onClick = new Runnable() {
            @Override
            public void run() {
                try {
                    PageInfo page = CatRepository.getInstance().findPage(item.name);
                    if (page != null){
                        App.getInstance().appTag = page.name;
                        ColorPaintActivity.startActivity(page.imageUrl, page.name, page.isFromCache, false);
                    }
                } catch (Exception e){}
            }
        };

        BannerItem item2 = new BannerItem();
        item2.imageRes = R.drawable.banner2;
        item2.name = bannerName2;
        if (!TextUtils.isEmpty(lName)) {
            item2.url = urlBanner + lName + "/banner2.png";
        } else {
            item2.url = "";
        }
        item2.onClick = new Runnable() {
            @Override
            public void run() {
                try {
                    PageInfo page = CatRepository.getInstance().findPage(item2.name);
                    if (page != null){
                        App.getInstance().appTag = page.name;
                        ColorPaintActivity.startActivity(page.imageUrl, page.name, page.isFromCache, false);
                    }
                } catch (Exception e){}
            }
        };

        BannerItem item4 = new BannerItem();
        item4.imageRes = R.drawable.banner_rate;
        item4.onClick = new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "https://play.google.com/store/apps/details?id=" + App.getAppContext().getPackageName();
                    if (!ActivityNav.openMarket(App.getAppContext(), url)) {
                        ActivityNav.openUrl(App.getAppContext(), url);
                    }
                } catch (Exception e) {
                }

            }
        };

        //vip相关的banner
        String lName2 = Locale.getDefault().getLanguage();
        BannerItem item5 = new BannerItem();
        item5.imageRes = R.drawable.banner_vip;
        if (!TextUtils.isEmpty(lName2)) {
            item5.url = urlBanner + lName2 + "/banner_vip.png";
        } else {
            item5.url = "";
        }
        item5.onClick = new Runnable() { //vip banner
            @Override
            public void run() {
                try {
                    if (!App.getInstance().isSubscribed()) {
                        ActivityNav.start(App.getAppContext(), PayActivity.class);
                    } else {
                        ToastUtil.getInstance().show(App.getAppContext(), App.getAppContext().getResources().getString(R.string.congratulations), 1500);
                    }
                } catch (Exception e) {
                }

            }
        };

        //问卷调查
        BannerItem item6 = new BannerItem();
        item6.imageRes = R.drawable.banner_questionnaire;
        if (!TextUtils.isEmpty(lName2)) {
            item6.url = urlBanner + lName2 + "/questionnaire2.png";
        } else {
            item6.url = "";
        }
        item6.onClick = new Runnable() {
            @Override
            public void run() {
                try {
                    if (App.getInstance().shouldShowQuestion()) {
                        ActivityNav.start(App.getAppContext(), QuestionActivity.class);
                    } else {
                        ToastUtil.getInstance().show(App.getAppContext(), App.getAppContext().getResources().getString(R.string.thank_for_fill), 1500);
                    }

                } catch (Exception e) {

                }
            }
        };

        // The rate item built above is not put in the default list.
        items.add(item);
        items.add(item2);

        if (!App.getInstance().isSubscribed()) {
            items.add(item5);
        }

        if (App.getInstance().shouldShowQuestion()) {
            items.add(item6);
        }

        // These items stay in place until updateBannerList receives a non-empty result that
        // produces at least one home item.
        mBanner.setBannerData(R.layout.layout_banner_item, items);

        mBanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                BannerItem item = items.get(position);
                ImageView imageView = view.findViewById(R.id.image);
                Glide.with(ImageListFragment.this).load(item.url).centerCrop().placeholder(item.imageRes).into(imageView);
            }
        });


        mBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {

                Runnable onClick = items.get(position).onClick;
                if (onClick != null) {
                    onClick.run();
                }
            }
        });

    }

    /**
     * Turns a month number held as a string ("1" to "12") into its localized name. Anything else,
     * including "01", gives an empty string. A null month throws NullPointerException from the
     * string switch.
     */
    public String getMonthString(String month){
        String monthStr = "";
        switch (month){
            case "1":
                monthStr = getResources().getString(R.string.month_1);
                break;
            case "2":
                monthStr = getResources().getString(R.string.month_2);
                break;
            case "3":
                monthStr = getResources().getString(R.string.month_3);
                break;
            case "4":
                monthStr = getResources().getString(R.string.month_4);
                break;
            case "5":
                monthStr = getResources().getString(R.string.month_5);
                break;
            case "6":
                monthStr = getResources().getString(R.string.month_6);
                break;
            case "7":
                monthStr = getResources().getString(R.string.month_7);
                break;
            case "8":
                monthStr = getResources().getString(R.string.month_8);
                break;
            case "9":
                monthStr = getResources().getString(R.string.month_9);
                break;
            case "10":
                monthStr = getResources().getString(R.string.month_10);
                break;
            case "11":
                monthStr = getResources().getString(R.string.month_11);
                break;
            case "12":
                monthStr = getResources().getString(R.string.month_12);
                break;
        }
        return monthStr;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to analytics each time it resumes.
        Analytics.logPage(App.getAppContext(), "imagelist", "HomeActivity");
    }

    // 事件的接收方法需要定义为 public 的
    // 参数类型应该与发送者的 EventBus.post(Object) 的类型是一致的
    // 定义接收事件后执行的线程，默认是 ThreadMode.POSTING
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PageListChangedEvent event) {
        try {
            // An empty map leaves the current tabs untouched. The banner request and tips check
            // below still run.
            HashMap<Integer, ArrayList<PageInfo>> catPageMap = CatRepository.getInstance().catPageMap;
            if (!catPageMap.isEmpty()) {

                // The old page views are dropped before mData is replaced, so the pager doesn't
                // keep showing fragments that are no longer in the list.
                mPager.removeAllViewsInLayout();
                mData.clear();
                mTitleList.clear();
                ColorCatListFragment fragment1 = new ColorCatListFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("key_cat_type", 0);
                fragment1.setArguments(bundle1);

                mData.add(fragment1);

                // The subscriber tab uses id 333 and comes right after featured whenever the
                // repository has subscriber pages.
                if (CatRepository.getInstance().subscriberPages != null && !CatRepository.getInstance().subscriberPages.isEmpty()) {
                    ColorCatListFragment fragmentSubscribers = new ColorCatListFragment();
                    Bundle bundleSubscribers = new Bundle();
                    bundleSubscribers.putInt("key_cat_type", 333);
                    fragmentSubscribers.setArguments(bundleSubscribers);
                    mData.add(fragmentSubscribers);
                    mTitleList.add(getCatNameById(333));
                }

                // catOrder fixes the tab order and acts as a filter: ids in it with no pages get
                // no tab. Without it, tabs follow HashMap iteration order, which is unspecified.
                if (CatRepository.getInstance().catOrder != null) {
                    for (int i = 0; i < CatRepository.getInstance().catOrder.length; i++) {
                        int key = CatRepository.getInstance().catOrder[i];
                        if (catPageMap.containsKey(key)) {
                            ColorCatListFragment fragment = new ColorCatListFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("key_cat_type", key);
                            fragment.setArguments(bundle);
                            mData.add(fragment);
                            String name = getCatNameById(key);
                            mTitleList.add(name);
                        }
                    }
                } else {
                    for (Map.Entry<Integer, ArrayList<PageInfo>> entry : catPageMap.entrySet()) {
                        int key = entry.getKey();
                        ColorCatListFragment fragment = new ColorCatListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_cat_type", key);
                        fragment.setArguments(bundle);
                        mData.add(fragment);
                        String name = getCatNameById(key);
                        mTitleList.add(name);
                    }
                }

                // Setting the same adapter again makes the pager drop its cached pages and ask for
                // the new fragments. notifyDataSetChanged then refreshes the count and titles.
                mPager.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }

        try {
            // The banner list is fetched only once the featured list holds more pages than the
            // loaded set. mBannerListRequested makes this a single request per fragment instance.
            if (CatRepository.getInstance().getLoadedPages() != null && CatRepository.getInstance().getCatPages(0) != null && CatRepository.getInstance().getCatPages(0).size() > (CatRepository.getInstance().getLoadedPages().size())) {
                if (!mBannerListRequested) {
                    getData();
                    mBannerListRequested = true;
                }
            }
        } catch (Exception e) {
            // If the check itself throws, the banner is requested anyway, without setting
            // mBannerListRequested, so a later event can request it again.
            getData();
        }


        // Posting to the pager delays the dialog until after the current layout pass. The flag
        // keeps it to one post per fragment instance.
        if (!mSubTipsPosted) {
            mPager.post(new Runnable() {
                @Override
                public void run() {
                    showSubTipsDialog();
                }
            });
            mSubTipsPosted = true;
        }
    }

    /**
     * Shows the invite-progress dialog and returns it. Any error returns null, and the dialog may
     * already be on screen.
     */
    public AlertDialog showFreeVipDialog(Activity activity) {
        try {
            Context context = App.getAppContext();
            new AlertDialog.Builder(activity).create();
            AlertDialog alert;
            try {
                // Uses a translucent full-screen theme, with a plain builder as a fallback if the
                // two-argument builder is not available.
                alert = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent).create();
            } catch (NoSuchMethodError e) {
                alert = new AlertDialog.Builder(activity).create();
            }
            View customView = LayoutInflater.from(context).inflate(R.layout.view_free_vip, null);
            // show() comes before setContentView on the window, so the custom layout replaces the
            // layout the dialog sets up when shown.
            alert.show();//开启对话框


            alert.getWindow().setContentView(customView);

            ImageView ivClose = customView.findViewById(R.id.iv_close);
            TextView tvTipMsg = customView.findViewById(R.id.tv_tips);
            TextView tvTitle = customView.findViewById(R.id.title);
            final AlertDialog shownDialog = alert;
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shownDialog.dismiss();
                }
            });

            LinearLayout vipLayout = customView.findViewById(R.id.llVip);
            LinearLayout defaultLayout = customView.findViewById(R.id.llInvate);
            // Progress is the stored invite count. Example: count 5 sets the seek bar to 3 and
            // shows the completed texts, while count 2 sets it to 2.
            int count = App.getInstance().readInt("COUNT_KEY", 0);

            try {
                //设置进度条
                SeekBarWithNumber seekBarWithNumber = customView.findViewById(R.id.seekBar);
                // Three invites is the threshold. At or above it the bar is capped at 3 and the
                // completion texts replace the defaults.
                if (count >= 3) {
                    seekBarWithNumber.setDefaultSelected(3);
                    try {
                        tvTipMsg.setText(context.getResources().getString(R.string.invite_done));
                        tvTitle.setText(context.getResources().getString(R.string.vip_congratulations));
                    } catch (Throwable e){
                        e.printStackTrace();
                    }
                } else {
                    seekBarWithNumber.setDefaultSelected(count);
                }
                seekBarWithNumber.setEnabled(false);
            }catch (Throwable e){
                e.printStackTrace();
            }


            // At three or more invites the VIP panel becomes the active choice. Tapping it closes
            // this dialog, grants the reward through showSuccessDialog and starts a resource
            // preload.
            if (count >= 3) {
                vipLayout.setVisibility(View.VISIBLE);
                defaultLayout.setVisibility(View.GONE);
                vipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shownDialog.dismiss();
                        showSuccessDialog();
                        ResourcePreloader.preload();
                    }
                });
            } else {
                defaultLayout.setVisibility(View.VISIBLE);
                vipLayout.setVisibility(View.GONE);
            }


            TextView tvGoPay = customView.findViewById(R.id.go_pay);
            tvGoPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNav.start(App.getAppContext(), PayActivity.class);
                    shownDialog.dismiss();
                }
            });


            return alert;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showSuccessDialog() {
        try {
            // Adds 50 to the reward through CatRepository, then shows the native ad popup anchored
            // to the pager.
            CatRepository.getInstance().addReward(50);
            NativeAdPopup setDialog = new NativeAdPopup(getActivity(), mPager);
            setDialog.showWithAnimation();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showSubTipsDialog() {
        try {
            // 24 * 60 minutes is one day, checked against the time stored under this key. Only
            // subscribed users get the 10-point reward and popup when the time is up.
            if (AdTimer.isTimeUpByMinute(24 * 60, "key_sub_tips_time")) {
                if (App.getInstance().isSubscribed()){
                    CatRepository.getInstance().addReward(10);
                    DismissOnTapPopup setDialog = new DismissOnTapPopup(getActivity(),mPager);
                    setDialog.showWithAnimation();
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Refetches every time, without checking mBannerListRequested.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BannerRefreshEvent event) {
        // Unlike the check in the page-list handler, the request here is not limited by
        // mBannerListRequested.
        try {
            //重新请求刷banner
            getData();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
