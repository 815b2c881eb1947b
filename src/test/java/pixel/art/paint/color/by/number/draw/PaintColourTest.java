/*
 * Drives the paint screen through the PaintTestBase helpers on the four-squares picture and on a
 * one-region arc picture. Each test opens a screen, taps regions and palette entries, then checks
 * the selected palette entry, the progress text and bars, saved work, the result and review
 * dialogs, and the share intent. Each open destroys the previous screen, and the base tearDown
 * clears the ad flag that the last test sets.
 */
package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import pixel.art.paint.color.by.number.draw.ad.AdCoordinator;
import pixel.art.paint.color.by.number.draw.ad.AdTimer;
import pixel.art.paint.color.by.number.draw.ad.admob.InterstitialManager;
import pixel.art.paint.color.by.number.draw.common.StoragePaths;
import pixel.art.paint.color.by.number.draw.data.CatRepository;
import pixel.art.paint.color.by.number.draw.data.ImageFixHelper;
import pixel.art.paint.color.by.number.draw.view.ResultWindow;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

/** Picking colours and filling regions, progress, the next colour, the end, share; and the tap rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintColourTest extends PaintTestBase {

    /**
     * Reads the progress bar of palette entry position; entry 1 is green, which covers two
     * regions, so each green fill raises this bar by one.
     */
    private static int filledBar(ColorPaintActivity a, int position) {
        return ((ProgressBar) palette(a).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.paint_color_progress)).getProgress();
    }

    @Test
    public void fillsThePictureColourByColourKeepingProgressAcrossAReopen() throws Exception {
        ColorPaintActivity a = openSquares();
        // Three colours from four regions, because the two green squares share one palette entry.
        assertEquals(3, board(a).getColorInfoList().size());
        assertEquals(2, board(a).mRegionList.get(3).number);   // green again after blue
        assertEquals("#FF0000", a.getCurrentColor());

        // the last colour done first: the next one is found by wrapping round to the first
        pickColour(a, 2);
        // Blue is the last entry; its only region is square 3 (x 20 to 30), so one fill finishes
        // it and the selection wraps to entry 0, red.
        assertEquals("#0000FF", a.getCurrentColor());
        tap(a, 25, 5);
        // One region of four is filled: 25%.
        assertEquals("25%", percent(a));
        assertEquals(0, picked(a));
        assertEquals("#FF0000", a.getCurrentColor());

        pickColour(a, 1);
        tap(a, 15, 5);
        assertEquals(1, filledBar(a, 1));
        tap(a, 35, 5);
        // Greens at x 10 to 20 and x 30 to 40, plus blue, make three of four regions: 75%.
        assertEquals("75%", percent(a));
        assertEquals(2, filledBar(a, 1));
        // Green is done too, so the next unfinished colour, red at entry 0, is picked.
        assertEquals(0, picked(a));

        // leaving keeps the work and its thumbnail for My Work; reopening shows it
        controller.pause().stop().destroy();
        assertTrue(ImageFixHelper.hasSavedWork("tc_squares"));
        assertTrue(ImageFixHelper.getThumbFile("tc_squares").exists());
        // openSquares writes the file only when it is missing, so the reopen uses the same
        // download and restores the saved 75%.
        a = openSquares();
        assertEquals("75%", percent(a));
        assertEquals(0, picked(a));

        // the last region with a full ad due: the ad, then the result window, and no review dialog
        waitFor("full ad", () -> InterstitialManager.getInstance(App.getContext()).isReady());
        // An interval stamp of 0 makes the full ad due; once the ad shows, the stamp is rewritten
        // to the current time, which the check below compares with finished.
        App.getInstance().writeLong("FULL_AD_INTERVAL", 0);
        long finished = System.currentTimeMillis();
        tap(a, 5, 5);
        // Moves the looper clock 6 s ahead so the steps posted after the last fill run before the
        // result is awaited.
        idle(6000);
        ColorPaintActivity done = a;
        waitFor("result", () -> result() != null);
        assertTrue(App.getInstance().readLong("FULL_AD_INTERVAL", 0) >= finished);
        assertFalse(reviewShown());
        assertEquals(100, board(done).getProgress());

        // Share hands the finished picture to another app as a content Uri
        result().findViewById(R.id.paint_result_share).performClick();
        // The share click starts a chooser, and the intent it wraps sits in EXTRA_INTENT.
        Intent send = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = done.getContentResolver().openInputStream(uri)) {
            // The shared image is 1024 px wide, although the picture's viewBox is 40 by 10.
            assertEquals(1024, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    /**
     * Returns the first ResultWindow, among all dialogs shown in the test, that is still showing,
     * or null; waitFor uses it as its stop condition.
     */
    static Dialog result() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ResultWindow && d.isShowing()).findFirst().orElse(null);
    }

    /**
     * Checks only the latest dialog, which counts when it is a showing MaterialDialog that holds
     * the review OK button.
     */
    static boolean reviewShown() {
        Dialog review = ShadowDialog.getLatestDialog();
        return review instanceof MaterialDialog && review.isShowing() && review.findViewById(R.id.review_ok_btn) != null;
    }

    /** Half a disc, drawn with an arc; no full ad due at its finish. */
    @Test
    public void aRegionDrawnWithAnArcFillsOnATapAndItsFinishAsksForAReview() throws Exception {
        // Written to the download folder under the picture's name, so open finds an earlier
        // download and sends no request.
        try (FileWriter w = new FileWriter(new File(StoragePaths.getDownloadDir(), "tc_arc.svg"))) {
            w.write("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 20 10\">"
                    + "<path d=\"M0 10 A10 10 0 0 1 20 10 Z\" fill=\"#FF0000\"/></svg>");
        }
        ColorPaintActivity a = open("https://cdn.example/color/files/tc_arc.svg", "tc_arc", false);
        // Stamping the interval now means no full ad is due at the finish, so the review dialog
        // shows.
        AdTimer.markNow("FULL_AD_INTERVAL");
        // (10, 5) lies in the upper half disc with centre (10, 10) and radius 10; that is the only
        // region, so one tap gives 100.
        tap(a, 10, 5);
        assertEquals(100, board(a).getProgress());
        idle(6000);
        waitFor("result", () -> result() != null);
        assertTrue(reviewShown());
    }

    @Test
    public void aTapOutsideTheRegionsOrOnAnotherColoursRegionFillsNothing() throws Exception {
        ColorPaintActivity a = openSquares();
        tap(a, 15, 5);      // green, with red picked
        tap(a, 5, 30);      // below the picture
        tap(a, -5, 5);      // left of it
        assertEquals("0%", percent(a));
        // Taps that fill nothing leave no saved work.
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
        // With the shared flag set, the pick, tip and back taps are all ignored: the selection and
        // the tip count stay the same, and no dialog appears.
        AdCoordinator.getInstance().isAdShowing = true;
        pickColour(a, 1);
        click(a, R.id.tips_iv);
        click(a, R.id.back_iv);
        assertEquals(0, picked(a));
        assertEquals(tips, CatRepository.getInstance().getTipsCount());
        assertNull(ShadowDialog.getLatestDialog());

        AdCoordinator.getInstance().isAdShowing = false;
        pickColour(a, 1);
        assertEquals(1, picked(a));
    }
}
