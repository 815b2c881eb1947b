/*
 * Keeps the home screen's picture lists in one shared instance. setOnlineList triggers refresh,
 * which merges the bundled and server lists by name into mPages, groups them by category id into
 * catPageMap, orders the categories into catOrder and collects subscriber and daily pages. Each
 * refresh builds new collections and swaps them in at the end. Banner categories and their pages
 * are kept apart in bannerCats and mBannerCatPages and are filled by the caller through
 * clearBannerCats, addBannerCat and addCatPage. Unlocked flags, tips count and questionnaire step
 * are stored as App preferences rather than in fields.
 */
package pixel.art.paint.color.by.number.draw.data;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.bean.BannerItem;
import pixel.art.paint.color.by.number.draw.bean.FixInfo;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.common.StoragePaths;

/**
 * The picture lists of the home screen: the bundled (local) and the server (online) pages merged
 * by name, grouped by category, plus the unlocked pages, the tips count and the questionnaire step.
 */
public class CatRepository {
    private static final CatRepository instance = new CatRepository();

    private List<PageInfo> mLocalList = new ArrayList<>();
    private List<PageInfo> mOnlineList = new ArrayList<>();
    private ArrayList<PageInfo> mPages = new ArrayList<>();
    private List<FixInfo> mFixList = new ArrayList<>();
    private PageInfo mDailyPage;

    /**
     * Category id to its pages, in merge order; rebuilt by refreshPageList.
     */
    public HashMap<Integer, ArrayList<PageInfo>> catPageMap = new HashMap<>();
    /**
     * Category ids in display order; null until the first refreshPageList.
     */
    public int[] catOrder;
    /**
     * Pages with saleType 2, whatever their category.
     */
    public ArrayList<PageInfo> subscriberPages = new ArrayList<>();
    public ArrayList<PageInfo> dailyPages = new ArrayList<>();
    /** Banner categories kept off the home carousel (shown by the discovery tab). */
    public ArrayList<BannerItem> bannerCats = new ArrayList<>();
    /**
     * Banner type to the pages added for it through addCatPage.
     */
    private final HashMap<String, ArrayList<PageInfo>> mBannerCatPages = new HashMap<>();

    public static CatRepository getInstance() {
        return instance;
    }

    public static boolean isUnlocked(String name) {
        // One preference per picture name, false when never set.
        return App.getInstance().readBoolean("key_unlock_" + name, false);
    }

    public static void setUnlocked(String name, boolean unlocked) {
        App.getInstance().writeBoolean("key_unlock_" + name, unlocked);
    }

    /** Deletes the downloaded picture file, so it is fetched again. */
    public static void clearSvgFile(String name) {
        // Both the .svg and the .zip form are removed, whichever was downloaded.
        new File(StoragePaths.getDownloadDir(), name + ".svg").delete();
        new File(StoragePaths.getDownloadDir(), name + ".zip").delete();
    }

    public static void clearThumbFile(String name) {
        new File(StoragePaths.getImageDir(), name + ".png").delete();
    }

    public void clearSavedWork(String name) {
        ImageFixHelper.clearSavedWork(name);
    }

    public void clearSavedThumb(String name) {
        ImageFixHelper.clearSavedThumb(name);
    }

    public int getTipsCount() {
        // A new install starts with 3 tips.
        return App.getInstance().readInt("key_tips_count", 3);
    }

    public void useTips(int count) {
        // Clamped at zero: with 2 tips left, using 5 leaves 0.
        App.getInstance().writeInt("key_tips_count", Math.max(0, getTipsCount() - count));
    }

    public void addReward(int count) {
        App.getInstance().writeInt("key_tips_count", getTipsCount() + count);
    }

    public void setStep(int step) {
        App.getInstance().writeInt("key_question_step", step);
    }

    public void setFixList(List<FixInfo> list) {
        mFixList = list;
    }

    public void setLocalList(List<PageInfo> list) {
        // This does not regroup; call refresh for the change to reach catPageMap and the other
        // lists.
        mLocalList = list;
    }

    public List<PageInfo> getLocalList() {
        return mLocalList;
    }

    /** The bundled pages, the ones shown before the server list arrives. */
    public List<PageInfo> getLoadedPages() {
        // The same list object as getLocalList.
        return mLocalList;
    }

    public void setOnlineList(List<PageInfo> list) {
        mOnlineList = list;
        refresh();
    }

    public synchronized void refresh() {
        refreshPageList();
        refreshDailyPage();
    }

    /** Merges the lists (a local page wins over an online one of the same name) and groups them. */
    public synchronized void refreshPageList() {
        ArrayList<PageInfo> pages = new ArrayList<>();
        HashSet<String> names = new HashSet<>();
        // Local first, so names.add rejects a later online page with an already seen name.
        for (List<PageInfo> list : new List[]{mLocalList, mOnlineList}) {
            if (list == null) continue;
            for (PageInfo page : list) {
                // Pages with no name are dropped, which findPage relies on.
                if (page != null && page.name != null && names.add(page.name)) pages.add(page);
            }
        }
        HashMap<Integer, ArrayList<PageInfo>> map = new HashMap<>();
        ArrayList<PageInfo> subscribers = new ArrayList<>();
        ArrayList<PageInfo> byCatOrder = new ArrayList<>();
        for (PageInfo page : pages) {
            if (page.saleType == 2) subscribers.add(page);
            if (page.pageCat == null) continue;
            // The first page met in each category stands for that category in byCatOrder.
            if (!map.containsKey(page.pageCat.catId)) {
                map.put(page.pageCat.catId, new ArrayList<PageInfo>());
                byCatOrder.add(page);
            }
            map.get(page.pageCat.catId).add(page);
        }
        // Categories are ordered by their first page's sequence: cat 7 whose first page has
        // sequence 2 comes before cat 4 at sequence 5, giving catOrder {7, 4}.
        Collections.sort(byCatOrder, (a, b) -> Integer.compare(a.sequence, b.sequence));
        int[] order = new int[byCatOrder.size()];
        for (int i = 0; i < order.length; i++) order[i] = byCatOrder.get(i).pageCat.catId;
        // Fields are replaced only after the new lists are complete.
        mPages = pages;
        catPageMap = map;
        catOrder = order;
        subscriberPages = subscribers;
    }

    /** Daily pages are those dated (mMonth, mDay) up to today, newest first. */
    public synchronized void refreshDailyPage() {
        Calendar now = Calendar.getInstance();
        // Month and day packed as month*100+day; Calendar.MONTH counts from 0, so March 14 gives
        // 314.
        int today = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        ArrayList<PageInfo> daily = new ArrayList<>();
        for (PageInfo page : mPages) {
            int date = dateOf(page);
            // Pages dated after today, or with no date (0), are left out; the year is not
            // compared.
            if (date > 0 && date <= today) daily.add(page);
        }
        // Newest first, so the daily page is the latest date not after today.
        Collections.sort(daily, (a, b) -> Integer.compare(dateOf(b), dateOf(a)));
        dailyPages = daily;
        mDailyPage = daily.isEmpty() ? null : daily.get(0);
    }

    private static int dateOf(PageInfo page) {
        try {
            if (TextUtils.isEmpty(page.mMonth) || TextUtils.isEmpty(page.mDay)) return 0;
            // Month "3" and day "7" give 307; an empty or non-numeric part gives 0.
            return Integer.parseInt(page.mMonth) * 100 + Integer.parseInt(page.mDay);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public PageInfo getDailyPage() {
        return mDailyPage;
    }

    /** 0: every page (featured), 333: the subscribers' pages, else the pages of that category. */
    public ArrayList<PageInfo> getCatPages(int type) {
        // The live lists are returned, not copies.
        if (type == 0) return mPages;
        if (type == 333) return subscriberPages;
        // Null for a category id with no pages.
        return catPageMap.get(type);
    }

    public PageInfo findPage(String name) {
        for (PageInfo page : mPages) {
            if (page.name.equals(name)) return page;
        }
        return null;
    }

    public void clearBannerCats() {
        bannerCats.clear();
        mBannerCatPages.clear();
    }

    public void addBannerCat(BannerItem item, String type) {
        bannerCats.add(item);
    }

    public void addCatPage(String type, PageInfo page) {
        // Each banner type gets its list on first use.
        if (!mBannerCatPages.containsKey(type)) mBannerCatPages.put(type, new ArrayList<PageInfo>());
        mBannerCatPages.get(type).add(page);
    }

    public ArrayList<PageInfo> getCatsByType(String type) {
        // Null when no page was added for that type since the last clearBannerCats.
        return mBannerCatPages.get(type);
    }
}
