/*
 * Exercises the paint screen's tools on the four-squares picture: tips and their count in
 * CatRepository, rewarded ads that add tips, and the countdown offer. Then come the debug
 * auto-colour and reset buttons, the bucket, the 1:1 zoom reset, the VIP button and the exit
 * dialog. idle moves the main looper clock, so the 120-second offer appears without real waiting.
 */
package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.data.CatRepository;

/** Tips and rewarded tips, the countdown offer; bucket, 1:1, VIP, exit dialog, debug buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintToolsTest extends PaintTestBase {

    private static int tips() {
        return CatRepository.getInstance().getTipsCount();
    }

    @Test
    public void aTipCostsOneARewardGivesTwoAndTheOfferComesAfter120s() throws Exception {
        ColorPaintActivity a = openSquares();
        int start = tips();
        Thread.sleep(600);
        a.findViewById(R.id.tips_iv).performClick();
        // A tip starts the board's hint animation and costs one at once.
        assertTrue(board(a).isShowTipsAnimRunning());
        assertEquals(start - 1, tips());
        assertEquals(String.valueOf(start - 1), ((TextView) a.findViewById(R.id.tips_count_tv)).getText().toString());
        idle(3000);

        // none left: a rewarded ad, whose reward adds two
        CatRepository.getInstance().useTips(tips());
        Thread.sleep(600);
        click(a, R.id.tips_iv);
        idle(3000);
        // From 0, the reward adds two.
        assertEquals(2, tips());

        // 120 s without a tip: the countdown offer; taking it plays an ad for two more
        idle(120_000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.count_down_layout).getVisibility());
        click(a, R.id.count_down_layout);
        idle(3000);
        // 2 plus the offer's two makes 4.
        assertEquals(4, tips());
    }

    @Test
    public void bucketOneToOneVipExitDialogAndDebugButtons() throws Exception {
        // Turned on before the screen opens, so the reset and auto-colour buttons are visible.
        com.pixplicity.sharp.LogSwitch.debug = true;
        ColorPaintActivity a = openSquares();
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_reset).getVisibility());
        click(a, R.id.btn_auto_color);
        // One auto-colour step fills one region of four.
        assertEquals("25%", percent(a));
        click(a, R.id.btn_reset);
        assertEquals("0%", percent(a));

        // the bucket fills the picked colour after a rewarded ad
        pickColour(a, 1);
        click(a, R.id.bucket_iv);
        idle(5000);
        // After the reset, green's two regions of four give 50%.
        assertEquals("50%", percent(a));

        board(a).getPhotoViewAttacher().setScale(2f);
        click(a, R.id.one2one_iv);
        // The 1:1 button brings the zoom back from 2 to 1.
        assertEquals(1f, board(a).getPhotoViewAttacher().getScale(), 0.01f);

        click(a, R.id.vip_iv);
        assertEquals(PayActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // back: save? with the vote list; a vote is kept, OK leaves
        click(a, R.id.back_iv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        MaterialDialog exit = (MaterialDialog) dialog;
        // The exit dialog lists three vote entries.
        assertEquals(3, exit.getListView().getAdapter().getCount());
        // Picking entry 0 records a vote for tc_squares before OK is pressed.
        exit.getListView().performItemClick(null, 0, 0);
        assertTrue(App.getInstance().isRateImageDone("tc_squares"));
        assertTrue(clickText(exit.getWindow().getDecorView(), a.getString(R.string.ok)));
        assertTrue(a.isFinishing());
    }
}
