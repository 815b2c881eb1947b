/*
 * Calls the public permission, notification and Unity banner methods of HomeActivity and
 * ColorPaintActivity directly. It checks them against Robolectric's record of requested
 * permissions, its granted permissions, and the children of the banner container. It extends
 * PaintTestBase for openSquares and runs native graphics so the activities draw for real.
 */
package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;

import com.unity3d.services.banners.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pixel.art.paint.color.by.number.draw.activity.HomeActivity;

/** The public permission, notification and Unity banner calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublicCallsTest extends PaintTestBase {
    /**
     * Both storage permissions, in the order the activities request them; assertArrayEquals fails
     * if the order differs.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void homeAsksForNotificationsAndStorage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Before anything is granted, checkNotifyEnabled reports false. applyNotify then asks for
        // POST_NOTIFICATIONS alone.
        assertFalse(home.checkNotifyEnabled(home, "test"));
        home.applyNotify(home);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Granting through the shadow application is enough to change checkNotifyEnabled; no
        // permission-result callback is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(home.checkNotifyEnabled(home, "test"));

        home.requestCodeFilePermissions();
        assertArrayEquals(STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void paintScreenFilePermissionAndUnityBanner() throws Exception {
        ColorPaintActivity a = openSquares();
        // hasFilePermission is static and reads the application's grants, so the grant at 269
        // turns it true.
        assertFalse(ColorPaintActivity.hasFilePermission());
        a.requestCodeFilePermissions();
        assertArrayEquals(STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        assertTrue(ColorPaintActivity.hasFilePermission());

        ViewGroup container = a.findViewById(R.id.banner_container);
        // Existing children are counted first, so the check does not depend on what the paint
        // screen already placed in the container.
        int before = container.getChildCount();
        a.initUnityBannerAd();
        assertEquals(before + 1, container.getChildCount());
        assertTrue(container.getChildAt(before) instanceof BannerView);
        a.destroyUnityBannerAd();
        // After destroyUnityBannerAd the container is empty, not back to the earlier count; the
        // destroy call removes every child, not only the Unity view.
        assertEquals(0, container.getChildCount());
    }
}
