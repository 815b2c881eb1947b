package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.stx.xhb.xbanner.XBanner;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.fragment.ImageListFragment;
import server.ContentServer;

/** What the home tests share: the content server stand-in, waiting on the main looper, started screens. */
abstract class HomeTestBase {
    ContentServer server;

    /** The providers the phone starts from the manifest. */
    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "pixel.art.paint.color.by.number.draw.firebaseinitprovider");
    }

    void serve(File... dirs) throws Exception {
        server = ContentServer.start(dirs).routeApp();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    static void waitFor(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What opened next (screens start from the application context): "Screen" or "Screen:picture", or a link's address; null for nothing. */
    static String opened() {
        Intent i = nextIntent();
        if (i == null) return null;
        if (i.getComponent() == null) return i.getDataString();
        String screen = i.getComponent().getClassName().replaceAll(".*\\.", "");
        return i.getStringExtra("name") == null ? screen : screen + ":" + i.getStringExtra("name");
    }

    static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }

    static XBanner banner(HomeActivity home) {
        ImageListFragment f = fragment(home, ImageListFragment.class);
        return f == null || f.getView() == null ? null : (XBanner) f.getView().findViewById(R.id.banner);
    }

    /** The home screen once the server's page list has arrived. */
    HomeActivity homeOnline() throws Exception {
        serve();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("page list", () -> App.getInstance().readString("key_image_list_token", "").equals("list-1"));
        return home;
    }

    /** The home screen with no server answering, once the bundled list is shown. */
    HomeActivity homeOffline() throws Exception {
        serve();
        server.stop();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("bundled list", () -> ((TabLayout) home.findViewById(R.id.tab)).getTabCount() == 4);
        return home;
    }

    /** The home screen, online, once the server's banners are on the carousel (6 items). */
    HomeActivity homeWithBanners() throws Exception {
        HomeActivity home = homeOnline();
        waitFor("server banners", () -> banner(home) != null && banner(home).getRealCount() == 6);
        return home;
    }

    static <F extends Fragment> F showTab(HomeActivity home, int i, Class<F> cls) {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(home, cls);
    }

    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Clicks item i of the picture grid of a home fragment's view. */
    static void clickItem(View root, int i) {
        RecyclerView list = root.findViewById(R.id.home_grid);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
    }
}
