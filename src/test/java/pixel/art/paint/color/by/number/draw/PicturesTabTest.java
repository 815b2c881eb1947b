/*
 * Drives the home screen's pictures tab under Robolectric, using the HomeTestBase helpers to build
 * the home screen, find fragments and banners, and read back what a click opened. One test reads
 * the category tab titles from the list fragment's pager. It then clicks each server banner in
 * turn and checks which screen or store link that click started. The other test works offline: it
 * checks the default carousel, then ImageListFragment's month-name and localized banner-URL
 * helpers.
 */
package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.xbanner.XBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.data.CatRepository;
import pixel.art.paint.color.by.number.draw.fragment.ImageListFragment;

/** The pictures tab: category tabs, the banner carousel and its clicks. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTabTest extends HomeTestBase {

    /**
     * Clicks banner page i without scrolling or touch events: it asks the pager's adapter to
     * instantiate that position and clicks the returned view. This relies on the adapter returning
     * a View from instantiateItem.
     */
    static void click(XBanner banner, int i) {
        ViewPager pager = banner.getViewPager();
        ((View) pager.getAdapter().instantiateItem(pager, i)).performClick();
    }

    @Test
    public void tabsFollowCategoryOrderAndEachServerBannerKindOpensItsScreen() throws Exception {
        HomeActivity home = homeWithBanners();
        ImageListFragment list = fragment(home, ImageListFragment.class);
        PagerAdapter tabs = ((ViewPager) list.getView().findViewById(R.id.pager)).getAdapter();
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a null page title into the text "null", so a missing title shows up
        // in the joined list instead of throwing.
        for (int i = 0; i < tabs.getCount(); i++) titles.add(String.valueOf(tabs.getPageTitle(i)));
        assertEquals("[Featured, VIP, Animals, Flowers, Food]", titles.toString());

        XBanner banner = banner(home);
        click(banner, 0);
        assertEquals("ColorPaintActivity:tc_000007001", opened());
        click(banner, 1);
        assertEquals("CatActivity", opened());
        // After a category banner is clicked, App keeps that banner, and its type field reads "3"
        // here.
        assertEquals("3", App.getInstance().banner.type);
        click(banner, 2);
        // Only the suffix is compared, so the check holds whatever store host the link uses, as
        // long as it names this app's package.
        assertTrue(opened().endsWith("details?id=" + home.getPackageName()));
        click(banner, 3);
        assertEquals("PayActivity", opened());
        click(banner, 4);
        assertEquals("ColorPaintActivity:tc_000007001", opened());
        click(banner, 5);
        assertEquals("QuestionActivity", opened());
        // the type 12 category stays off the carousel, kept for the discovery tab
        assertEquals(1, CatRepository.getInstance().bannerCats.size());
        assertEquals("https://banner-cdn.example/app/banner/any/cat_12.png", CatRepository.getInstance().bannerCats.get(0).url);
    }

    @Test
    public void offlineCarouselKeepsDefaultItemsAndUrlsAndMonthsFollowTheLanguage() throws Exception {
        HomeActivity home = homeOffline();
        // The default items arrive after the activity is built, so the test polls until the
        // carousel exists and reports four real pages before clicking.
        waitFor("default banners", () -> banner(home) != null && banner(home).getRealCount() == 4);
        click(banner(home), 0);
        assertEquals("ColorPaintActivity:tc_000004981", opened());
        click(banner(home), 2);
        assertEquals("PayActivity", opened());

        ImageListFragment list = fragment(home, ImageListFragment.class);
        // getMonthString maps "5" to "May" but gives an empty string for the zero-padded "05", so
        // callers must pass the month number without a leading zero.
        assertEquals("May", list.getMonthString("5"));
        assertEquals("", list.getMonthString("05"));
        String url = "https://banner-cdn.example/app/banner/any/cat_12.png";
        // The default locale is global JVM state that later tests see, so it is saved here and
        // restored in the finally block even when an assertion fails.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // With the US locale the URL comes back unchanged. With Japanese, the "any" path
            // segment is replaced by "ja".
            assertEquals(url, list.getBannerUrl(url));
            Locale.setDefault(Locale.JAPANESE);
            assertEquals("https://banner-cdn.example/app/banner/ja/cat_12.png", list.getBannerUrl(url));
        } finally {
            Locale.setDefault(before);
        }
    }
}
