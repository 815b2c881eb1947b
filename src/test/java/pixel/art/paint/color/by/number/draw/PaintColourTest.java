package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import pixel.art.paint.color.by.number.draw.ad.AdCoordinator;
import pixel.art.paint.color.by.number.draw.ad.AdTimer;
import pixel.art.paint.color.by.number.draw.data.CatRepository;
import pixel.art.paint.color.by.number.draw.data.ImageFixHelper;

/** Job 16: picking colours and filling regions, progress, the next colour, the end; and the tap rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintColourTest extends PaintTestBase {

    private static int filledBar(ColorPaintActivity a, int position) {
        return ((ProgressBar) palette(a).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.paint_color_progress)).getProgress();
    }

    @Test
    public void fillsThePictureColourByColourKeepingProgressAcrossAReopen() throws Exception {
        ColorPaintActivity a = openSquares();
        assertEquals(3, board(a).getColorInfoList().size());
        assertEquals(2, board(a).mRegionList.get(3).number);   // green again after blue
        assertEquals("#FF0000", a.getCurrentColor());

        // the last colour done first: the next one is found by wrapping round to the first
        pickColour(a, 2);
        assertEquals("#0000FF", a.getCurrentColor());
        tap(a, 25, 5);
        assertEquals("25%", percent(a));
        assertEquals(0, picked(a));
        assertEquals("#FF0000", a.getCurrentColor());

        pickColour(a, 1);
        tap(a, 15, 5);
        assertEquals(1, filledBar(a, 1));
        tap(a, 35, 5);
        assertEquals("75%", percent(a));
        assertEquals(2, filledBar(a, 1));
        assertEquals(0, picked(a));

        // leaving keeps the work and its thumbnail for My Work; reopening shows it
        controller.pause().stop().destroy();
        assertTrue(ImageFixHelper.hasSavedWork("tc_squares"));
        assertTrue(ImageFixHelper.getThumbFile("tc_squares").exists());
        a = openSquares();
        assertEquals("75%", percent(a));
        assertEquals(0, picked(a));

        // the last region (no full ad due just now): finish animation, result window, review dialog
        AdTimer.markNow("FULL_AD_INTERVAL");
        tap(a, 5, 5);
        idle(6000);
        ColorPaintActivity done = a;
        waitFor("result", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof pixel.art.paint.color.by.number.draw.view.b_2 && d.isShowing()));
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review instanceof MaterialDialog && review.isShowing() && review.findViewById(R.id.review_ok_btn) != null);
        assertEquals(100, board(done).getProgress());
    }

    @Test
    public void aTapOutsideTheRegionsOrOnAnotherColoursRegionFillsNothing() throws Exception {
        ColorPaintActivity a = openSquares();
        tap(a, 15, 5);      // green, with red picked
        tap(a, 5, 30);      // below the picture
        tap(a, -5, 5);      // left of it
        assertEquals("0%", percent(a));
        assertFalse(ImageFixHelper.hasSavedWork("tc_squares"));
        tap(a, 5, 5);
        assertEquals("25%", percent(a));
        tap(a, 5, 5);       // filled already
        assertEquals("25%", percent(a));
    }

    @Test
    public void nothingIsTakenWhileAnAdIsOnScreen() throws Exception {
        ColorPaintActivity a = openSquares();
        Thread.sleep(600);
        int tips = CatRepository.getInstance().getTipsCount();
        AdCoordinator.getInstance().isReady = true;
        pickColour(a, 1);
        click(a, R.id.tips_iv);
        click(a, R.id.back_iv);
        assertEquals(0, picked(a));
        assertEquals(tips, CatRepository.getInstance().getTipsCount());
        assertNull(ShadowDialog.getLatestDialog());

        AdCoordinator.getInstance().isReady = false;
        pickColour(a, 1);
        assertEquals(1, picked(a));
    }
}
