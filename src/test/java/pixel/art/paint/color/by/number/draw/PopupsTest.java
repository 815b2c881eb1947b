/*
 * Exercises the popups on the home screen: the unlock popup for a locked picture, the play-options
 * popup, and the tips rewards for a subscriber. popup() always reads the popup window Robolectric
 * recorded most recently, so each check looks at whatever the last action showed. The unlock test
 * shows that the VIP option, the close button and the back key each dismiss the popup without
 * unlocking, while letting the countdown run unlocks the picture and opens the painter. The
 * rewards test serves a trimmed data folder and checks the tips count against a baseline taken
 * before home starts.
 */
package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.data.CatRepository;
import pixel.art.paint.color.by.number.draw.fragment.ColorCatListFragment;
import pixel.art.paint.color.by.number.draw.fragment.ImageListFragment;
import pixel.art.paint.color.by.number.draw.view.DismissOnTapPopup;
import pixel.art.paint.color.by.number.draw.view.NativeAdPopup;
import pixel.art.paint.color.by.number.draw.view.PlayOptionsPopup;
import pixel.art.paint.color.by.number.draw.view.SeekBarWithNumber;
import server.ContentServer;

/** The unlock popup, the play options and the rewards popups. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest extends HomeTestBase {
    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards; here it holds the
     * trimmed data set that is served.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the last PopupWindow shown in the application. A dismissed popup stays the latest
     * until another one shows, which is why isShowing can still be checked on it after a dismiss.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Finds the view by id inside the popup's content and clicks it. A popup without that id
     * throws a NullPointerException.
     */
    static void tap(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    @Test
    public void unlockPopupOffersVipClosesStopsOnBackAndAfterCountdownRewardUnlocksAndOpens() throws Exception {
        HomeActivity home = homeOffline();
        View featured = null;
        // Several category pages may exist at once; the resumed ColorCatListFragment is the
        // visible tab. If more than one matched, the last one would win.
        for (androidx.fragment.app.Fragment f : fragment(home, ImageListFragment.class).getChildFragmentManager().getFragments()) {
            if (f instanceof ColorCatListFragment && f.isResumed()) featured = f.getView();
        }
        clickItem(featured, 1); // tc_000005851, locked until a rewarded ad
        tap(popup(), R.id.reward_vip_option);
        assertEquals("PayActivity", opened());
        assertFalse(popup().isShowing());
        clickItem(featured, 1);
        tap(popup(), R.id.close_btn);
        assertFalse(popup().isShowing());
        assertNull(opened());
        clickItem(featured, 1);
        // Runs the pending main-looper tasks so the popup window is attached before the back key
        // is sent to its root view.
        shadowOf(Looper.getMainLooper()).idle();
        View window = popup().getContentView().getRootView();
        // Back is sent as a down and then an up event, the pair a real key press produces.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(popup().isShowing());
        // Five seconds pass after the back key. The picture stays locked and nothing opens, so
        // dismissing the popup also stopped its countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(CatRepository.isUnlocked("tc_000005851"));
        assertNull(opened());

        clickItem(featured, 1);
        // With no tap, five seconds of main-looper time let the countdown finish; that unlocks the
        // picture and opens the painter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(CatRepository.isUnlocked("tc_000005851"));
        assertEquals("ColorPaintActivity:tc_000005851", opened());
    }

    @Test
    public void playOptionsPlayOrOpenPay() throws Exception {
        HomeActivity home = homeOffline();
        View anchor = home.findViewById(R.id.viewpager);
        // The subscribe-try flag is set before play so the check at 181 can show that playing
        // clears it. That check reads with a default of true, so false means the flag was written
        // false.
        App.getInstance().setSubscribedTry(true);
        new PlayOptionsPopup(home, anchor, CatRepository.getInstance().findPage("tc_000006001"), true).showWithAnimation();
        tap(popup(), R.id.option_play);
        // Play starts the painter, and its intent carries the "iscustomdata" extra set to true.
        assertTrue(nextIntent().getBooleanExtra("iscustomdata", false));
        assertFalse(App.getInstance().readBoolean("key_sub_try", true));
        new PlayOptionsPopup(home, anchor, CatRepository.getInstance().findPage("tc_000006001"), true).showWithAnimation();
        tap(popup(), R.id.option_vip);
        assertEquals("PayActivity", opened());
    }

    /**
     * Returns 0 while the list fragment is not attached yet, so waitFor can poll it safely before
     * the page list loads.
     */
    static int tabCount(HomeActivity home) {
        ImageListFragment list = fragment(home, ImageListFragment.class);
        return list == null ? 0 : ((ViewPager) list.getView().findViewById(R.id.pager)).getAdapter().getCount();
    }

    @Test
    public void subscriberGetsTenTipsOnceADayAndThreeInvitesGiveFifty() throws Exception {
        File dir = tmp.newFolder(); // the page list only: the order server gives no answer, so the subscriber stays one
        // Only the page list is copied into the served folder, so every other request finds
        // nothing.
        Files.copy(new File(ContentServer.DATA, "JsonServlet.json").toPath(), new File(dir, "JsonServlet.json").toPath());
        serve(dir);
        // An acknowledged "vip" purchase is placed in the static billing test store, which is why
        // the finally block clears it for later tests.
        BillingClient.testAddPurchase(new Purchase("{\"productId\":\"vip\",\"purchaseToken\":\"t\",\"acknowledged\":true}", ""));
        App.getInstance().setSubscribed(true);
        // Baseline taken before home starts, so every later check is relative: +10 for the day's
        // gift, +60 once the invite reward of 50 is added.
        int tips = CatRepository.getInstance().getTipsCount();
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            waitFor("tips popup", () -> popup() instanceof DismissOnTapPopup);
            assertEquals(tips + 10, CatRepository.getInstance().getTipsCount());
            HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
            waitFor("tabs from the list", () -> tabCount(again) == 5); // the same day: no more tips
            assertEquals(tips + 10, CatRepository.getInstance().getTipsCount());

            // With 3 stored under COUNT_KEY, the dialog's seek bar shows 3.
            App.getInstance().writeInt("COUNT_KEY", 3);
            AlertDialog dialog = fragment(again, ImageListFragment.class).showFreeVipDialog(again);
            assertEquals(3, ((SeekBarWithNumber) dialog.findViewById(R.id.seekBar)).getValue());
            dialog.findViewById(R.id.llVip).performClick();
            assertFalse(dialog.isShowing());
            // 60 = 10 from the daily gift plus 50 from the llVip tap. The tap also dismisses the
            // dialog and shows a NativeAdPopup.
            assertEquals(tips + 60, CatRepository.getInstance().getTipsCount());
            assertTrue(popup() instanceof NativeAdPopup);
        } finally {
            BillingClient.testClearPurchases();
        }
    }
}
