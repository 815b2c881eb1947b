/*
 * Inflates layouts by their literal resource ids and checks that each named view exists with the
 * expected widget class. It also resolves two string ids by their numbers. The test fails if those
 * pinned numbers shift to other resources or if the layouts lose or retype a view.
 */
package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The popups' layouts and strings keep the ids they were given (res/values/public.xml).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Inflates the layout with no parent and checks each id. isInstance(null) is false, so an
     * absent view fails just as a wrong widget class does.
     */
    private void has(int layout, Class<?> type, int... ids) {
        View v = LayoutInflater.from(ctx).inflate(layout, null);
        for (int id : ids) assertTrue(type.isInstance(v.findViewById(id)));
    }

    @Test
    public void pinnedIds() {
        // The three layouts checked in this loop all have a RelativeLayout content_layout and
        // popup_bg.
        for (int tap : new int[] {2131558498, 2131558509, 2131558512})
            has(tap, RelativeLayout.class, R.id.content_layout, R.id.popup_bg);
        int unlock = 2131558510, play = 2131558513;
        has(unlock, LinearLayout.class, R.id.content_layout, R.id.ads_parent_layout, R.id.reward_panel);
        has(unlock, RelativeLayout.class, R.id.popup_bg, R.id.reward_vip_option);
        has(unlock, TextView.class, R.id.show_options_link, R.id.reward_countdown_text);
        has(unlock, ImageView.class, R.id.popup_image, R.id.close_btn);
        has(play, LinearLayout.class, R.id.content_layout);
        has(play, RelativeLayout.class, R.id.option_play, R.id.option_vip);
        has(play, ImageView.class, R.id.popup_image, R.id.close_btn);
        // The string takes a format argument; the formatted text must contain the "3" passed in.
        assertTrue(ctx.getString(2131886477, "3").contains("3"));
        // The literal string id must give the same text as R.string.already_vip.
        assertEquals(ctx.getString(R.string.already_vip), ctx.getString(2131886479));
    }
}
