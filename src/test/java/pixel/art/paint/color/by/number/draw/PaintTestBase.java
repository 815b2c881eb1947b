/*
 * Opens the paint screen the way the picture lists do: ColorPaintActivity.startActivity records an
 * intent, and that intent is built under a Robolectric controller kept in a field, so the next
 * open or tearDown can destroy the screen. Taps are converted from SVG units to view pixels and
 * sent as touch events. The palette helper lays its RecyclerView out at a fixed size so view
 * holders exist. The tap, pick and click helpers then move the main looper forward, so posted work
 * finishes before the caller asserts.
 */
package pixel.art.paint.color.by.number.draw;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import pixel.art.paint.color.by.number.draw.ad.AdCoordinator;
import pixel.art.paint.color.by.number.draw.adapter.ColorListAdapter;
import pixel.art.paint.color.by.number.draw.common.StoragePaths;
import pixel.art.paint.color.by.number.draw.view.ColorPaintView;

/** What the paint tests share: opening the paint screen as the lists do, taps, waiting. */
abstract class PaintTestBase extends HomeTestBase {
    /** Four squares side by side: 1 red, 2 green, 3 blue, 2 green; one outline round them. */
    static final String PICTURE = "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 40 10\">"
            + "<rect x=\"0\" y=\"0\" width=\"10\" height=\"10\" fill=\"#FF0000\"/>"
            + "<rect x=\"10\" y=\"0\" width=\"10\" height=\"10\" fill=\"#00FF00\"/>"
            + "<rect x=\"20\" y=\"0\" width=\"10\" height=\"10\" fill=\"#0000FF\"/>"
            + "<path d=\"M30 0 L40 0 L40 10 L30 10 Z\" fill=\"#00FF00\"/>"
            + "<path d=\"M0 0 H40 V10 H0 Z\" stroke=\"#000000\" stroke-width=\"0.5\" fill=\"none\"/></svg>";

    /**
     * The single paint screen that is open; open replaces it and close destroys it.
     */
    ActivityController<ColorPaintActivity> controller;

    /** Screens left open would still answer the static event bus in later tests. */
    @After
    public void tearDown() {
        close();
        // Resets the debug switch that a tools test turns on before opening.
        com.pixplicity.sharp.LogSwitch.debug = false;
        // A flag left set would make later screens ignore taps.
        AdCoordinator.getInstance().isAdShowing = false;
    }

    /** Opens the paint screen as the picture lists do and waits until it has loaded or failed. */
    ColorPaintActivity open(String path, String name, boolean fromCache) throws Exception {
        // Destroys the previous screen first, so only one screen is on the bus.
        close();
        ColorPaintActivity.startActivity(path, name, fromCache, false);
        // Robolectric only records started activities, so the intent is taken from the
        // application's queue and the screen is built from it here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(ColorPaintActivity.class, intent).setup();
        ColorPaintActivity a = controller.get();
        // Either the whole loading layout or just its progress bar being gone ends the wait, which
        // covers both a load and a failure layout.
        waitFor("load", () -> a.findViewById(R.id.load_data_layout).getVisibility() == View.GONE
                || a.findViewById(R.id.load_progress_bar).getVisibility() == View.GONE);
        idle(100);
        return a;
    }

    void close() {
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    /** The four squares, as a picture downloaded before (so no request goes out). */
    ColorPaintActivity openSquares() throws Exception {
        File file = new File(StoragePaths.getDownloadDir(), "tc_squares.svg");
        // Written only when absent, so a reopen in the same test keeps the same file and its saved
        // work.
        if (!file.exists()) {
            try (FileWriter w = new FileWriter(file)) {
                w.write(PICTURE);
            }
        }
        return open("https://cdn.example/color/files/tc_squares.svg", "tc_squares", false);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ColorPaintView board(ColorPaintActivity a) {
        return a.findViewById(R.id.iv_color);
    }

    /** A finger tap at (x, y) of the picture, in SVG units, through the zoom attacher. */
    static void tap(ColorPaintActivity a, float x, float y) {
        ColorPaintView v = board(a);
        // Multiplies SVG units by the parser's scale to get bitmap pixels, then the image matrix
        // (current zoom and pan) maps them to view pixels; with scale s, (25, 5) becomes (25s, 5s)
        // before mapping.
        float[] p = {x * v.mSharp.scale, y * v.mSharp.scale};
        v.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        // Gives the fill and progress updates posted after the tap 400 ms of looper time.
        idle(400);
    }

    static RecyclerView palette(ColorPaintActivity a) {
        RecyclerView list = a.findViewById(R.id.recycle_view);
        // Lays the list out at 1080 by 200; without a layout, findViewHolderForAdapterPosition
        // returns null and callers would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        return list;
    }

    static void pickColour(ColorPaintActivity a, int position) {
        palette(a).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    static int picked(ColorPaintActivity a) {
        return ((ColorListAdapter) palette(a).getAdapter()).getSelectedPosition();
    }

    static String percent(ColorPaintActivity a) {
        return ((TextView) a.findViewById(R.id.progress_text)).getText().toString();
    }

    static void click(ColorPaintActivity a, int id) {
        a.findViewById(id).performClick();
        idle(100);
    }

    /** Clicks the button showing {@code text} under {@code root}. */
    static boolean clickText(View root, CharSequence text) {
        // Searches depth first and clicks only the first Button whose text matches; returns what
        // performClick reports, or false when no Button matches.
        if (root instanceof Button && text.toString().contentEquals(((Button) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
