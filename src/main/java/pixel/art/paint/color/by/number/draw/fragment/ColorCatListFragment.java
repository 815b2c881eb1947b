/*
 * Shows one category's pictures in a grid and routes each tap to one of three outcomes: an unlock
 * popup for a locked saleType 1 page, the pay screen for a saleType 2 page, or painting.
 * Subscribers skip both gates, and a saleType 1 page that is already unlocked opens directly. The
 * unlock runs across events: the tap stores the page in mCurrentPageInfo and its name in App's
 * appTag, a RewardEarnedEvent from the EventBus marks it unlocked, and the RewardAdClosedEvent
 * that follows opens it. The fragment stays registered from onCreate to onDestroy, so events that
 * arrive while it is not resumed are still handled.
 */
package pixel.art.paint.color.by.number.draw.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.ad.AdCoordinator;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.common.ActivityNav;
import pixel.art.paint.color.by.number.draw.common.BadgeImageLoader;
import pixel.art.paint.color.by.number.draw.data.CatRepository;
import pixel.art.paint.color.by.number.draw.event.RewardAdClosedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardEarnedEvent;
import pixel.art.paint.color.by.number.draw.view.UnlockCountdownPopup;

/**
 * The pictures of one category (argument key_cat_type: 0 featured, 333 subscribers, -1 the pages
 * of App.banner, else a category id). A tap paints the picture, or asks to unlock or pay first.
 */
public class ColorCatListFragment extends BaseFragment {
    /** The page last tapped here; a reward earned in unlock mode (rewardMode 0) unlocks it. */
    public PageInfo mCurrentPageInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page list is fetched again on every resume.
        showGrid(2, getPages(), new GridBinder<PageInfo>() {
            @Override
            public void bind(PageInfo page, ImageView image) {
                BadgeImageLoader.load(page, ColorCatListFragment.this, image);
            }

            @Override
            public void onClick(PageInfo page, View view) {
                onPageClick(page, view);
            }
        });
    }

    private ArrayList<PageInfo> getPages() {
        // Missing arguments count as type 0, and any value other than -1 goes to getCatPages
        // unchanged.
        int type = getArguments() == null ? 0 : getArguments().getInt("key_cat_type", 0);
        if (type == -1) {
            // With no banner set, null goes to showGrid; otherwise the grid shows the pages of the
            // banner's type.
            return App.getInstance().banner == null ? null : CatRepository.getInstance().getCatsByType(App.getInstance().banner.type);
        }
        return CatRepository.getInstance().getCatPages(type);
    }

    private void onPageClick(PageInfo page, View view) {
        // This is set before branching because isUnlockFor later compares the stored page's name
        // with this app-wide tag; the other grids overwrite it on their own taps.
        App.getInstance().appTag = page.name;
        mCurrentPageInfo = page;
        // A subscription outranks both sale types, and an unlocked saleType 1 page falls through
        // to the last branch.
        if (page.saleType == 1 && !CatRepository.isUnlocked(page.name) && !App.getInstance().isSubscribed()) {
            new UnlockCountdownPopup(getActivity(), view, page).showWithAnimation();
        } else if (page.saleType == 2 && !App.getInstance().isSubscribed()) {
            ActivityNav.start(App.getAppContext(), PayActivity.class);
        } else {
            ColorPaintActivity.startActivity(page.imageUrl, page.name, page.isFromCache, false);
        }
    }

    private boolean isUnlockFor(PageInfo page, int adId) {
        // All four conditions must hold: unlock mode, an event for the ad that AdCoordinator holds
        // now, a stored page, and that page still being the last one tagged app-wide. If another
        // screen has tagged a different picture in the meantime, the reward is ignored here.
        return App.getInstance().rewardMode == 0 && AdCoordinator.getInstance().adId == adId
                && page != null && page.name.equals(App.getInstance().appTag);
    }

    /** The rewarded ad paid out: the page is unlocked. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardEarnedEvent event) {
        if (isUnlockFor(mCurrentPageInfo, event.adId)) {
            // The unlock is kept by name in CatRepository, so later taps on this page skip the
            // popup.
            CatRepository.setUnlocked(mCurrentPageInfo.name, true);
        }
    }

    /** The rewarded ad closed: an unlocked page opens. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdClosedEvent event) {
        PageInfo page = mCurrentPageInfo;
        // The page opens only if the earned event unlocked it first; closing the ad without
        // earning the reward leaves it locked.
        if (isUnlockFor(page, event.adId) && CatRepository.isUnlocked(page.name)) {
            // The field is cleared before starting, so a repeated close event cannot open the page
            // a second time.
            mCurrentPageInfo = null;
            ColorPaintActivity.startActivity(page.imageUrl, page.name, page.isFromCache, false);
        }
    }
}
