/*
 * Robolectric tests that start the real home and category activities, tap list items, and check
 * which screen or popup each tap opens. They cover a category's pictures, the My Work, Daily and
 * Discovery tabs, and the category page closing itself for an unknown banner type. The helpers not
 * defined here, such as homeWithBanners, clickItem, nextIntent and opened, come from HomeTestBase.
 */
package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import pixel.art.paint.color.by.number.draw.activity.CatActivity;
import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.bean.BannerInfo;
import pixel.art.paint.color.by.number.draw.common.StoragePaths;
import pixel.art.paint.color.by.number.draw.fragment.ColorCatListFragment;
import pixel.art.paint.color.by.number.draw.fragment.DailyFragment;
import pixel.art.paint.color.by.number.draw.fragment.DiscoveryFragment;
import pixel.art.paint.color.by.number.draw.fragment.MyWorkFragment;
import pixel.art.paint.color.by.number.draw.view.UnlockCountdownPopup;

/** A category's pictures, my work, daily, discovery and the category page. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends HomeTestBase {

    /**
     * Item count of the home_grid RecyclerView's adapter inside a fragment's view.
     */
    static int count(View fragmentView) {
        return ((RecyclerView) fragmentView.findViewById(R.id.home_grid)).getAdapter().getItemCount();
    }

    @Test
    public void categoryTapUnlocksPaysOrPaints() throws Exception {
        HomeActivity home = homeWithBanners();
        PicturesTabTest.click(banner(home), 1); // the type 3 category: reward, free, subscribers' pictures
        // Builds the category page from the intent that the banner tap produced.
        CatActivity cat = Robolectric.buildActivity(CatActivity.class, nextIntent()).setup().get();
        View list = fragment(cat, ColorCatListFragment.class).getView();
        clickItem(list, 0);
        // The first item is expected to show an unlock countdown popup instead of opening a
        // screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof UnlockCountdownPopup);
        clickItem(list, 1);
        // The second, free item opens the paint screen for that picture.
        assertEquals("ColorPaintActivity:tc_000004981", opened());
        clickItem(list, 2);
        // The third, subscribers' item opens the pay screen.
        assertEquals("PayActivity", opened());
    }

    @Test
    public void discoveryOpensCategoryPageWhichFinishesWithoutPictures() throws Exception {
        HomeActivity home = homeWithBanners();
        clickItem(showTab(home, 3, DiscoveryFragment.class).getView(), 0);
        Intent intent = nextIntent();
        // The Discovery tap is expected to store banner type "12" on the app before the category
        // page reads it.
        assertEquals("12", App.getInstance().banner.type);
        CatActivity cat = Robolectric.buildActivity(CatActivity.class, intent).setup().get();
        assertFalse(cat.isFinishing());
        // The category page for this banner lists exactly one picture.
        assertEquals(1, count(fragment(cat, ColorCatListFragment.class).getView()));

        App.getInstance().banner = new BannerInfo();
        App.getInstance().banner.type = "99";
        // The same intent is reused with only the stored banner changed to type "99", so finishing
        // at once can only come from the banner type.
        assertTrue(Robolectric.buildActivity(CatActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void myWorkListsPicturesWithSavedProgressAndContinuesThem() throws Exception {
        HomeActivity home = homeOffline();
        // An empty .work file in the image folder is enough for the picture to appear in My Work.
        new File(StoragePaths.getImageDir(), "tc_000005851.work").createNewFile();
        View list = showTab(home, 1, MyWorkFragment.class).getView();
        assertEquals(1, count(list));
        clickItem(list, 0);
        assertEquals("ColorPaintActivity:tc_000005851", opened());
    }

    @Test
    public void dailyTabListsDatedPicturesAndPaintsThem() throws Exception {
        // Daily needs the online list, unlike My Work, which uses the offline setup above.
        HomeActivity home = homeOnline();
        View list = showTab(home, 2, DailyFragment.class).getView();
        assertEquals(1, count(list));
        clickItem(list, 0);
        assertEquals("ColorPaintActivity:tc_000007001", opened());
    }
}
