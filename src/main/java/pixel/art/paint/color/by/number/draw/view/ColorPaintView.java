/*
 * Loads an SVG on a background thread into a Picture made of parallel lists, then on the main
 * thread copies them into the view, numbers the colours and restores the saved fills. A region's
 * id is its index in mRegionList, mHitRegions and mLabels alike, and palette positions index
 * mColorList. Taps, autoFill and colorCurrentListAll all go through fillRegion, which marks the
 * id, counts it on its ColorInfo, saves the set and tells the fill listener. drawPicture paints
 * both the on-screen drawable and the bitmaps made by render, which leave out numbers and marks.
 * Taps and sharing are refused until apply sets mSharp.loaded.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.core.content.FileProvider;
import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.bean.ColorInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionInfo;
import pixel.art.paint.color.by.number.draw.bean.PathInfo;
import pixel.art.paint.color.by.number.draw.common.StoragePaths;
import pixel.art.paint.color.by.number.draw.data.ImageFixHelper;

/**
 * The drawing board of the paint screen. It loads a plain SVG picture (a bundled asset such as
 * {@code svglocal/<name>.svg} or a file path), turns each filled shape into a numbered region
 * (one number per colour) and each stroked shape into an outline, and draws unfilled regions
 * white with their numbers, the picked colour's regions greyed, and filled ones in their colour.
 * A tap fills the region under it when that region has the picked colour. The filled region ids
 * of each picture are kept through {@link ImageFixHelper} so that reopening it shows the progress.
 */
public class ColorPaintView extends VectorImageView implements VectorImageView.OnImageCallbackListener {

    /** Load listener: {@code onLoadEnd()} when a load has ended (see {@code mSharp.loaded}), {@code onLoadStart()} when one starts. */
    public interface LoadListener {
        void onLoadEnd();

        void onLoadStart();
    }

    public interface RegionFillListener {
        /**
         * Called after a region has been filled and the progress saved; colorAll fills regions
         * without calling it.
         */
        void onRegionFilled(RegionInfo info);
    }

    /** The loaded picture: {@code scale} from SVG units to drawable pixels, and whether it {@code loaded}. */
    public static class SvgInfo {
        /**
         * This stays 1 until a picture loads; apply then copies the parsed picture's factor.
         */
        public float scale = 1f;
        public boolean loaded;
        /**
         * These are in SVG units, from the viewBox or from width and height; multiplying by scale
         * gives drawable pixels.
         */
        public float width, height;
    }

    /** The longer side of the picture, in drawable pixels. */
    private static final float PICTURE_SIZE = 1000f;
    /**
     * Fill colour of the regions greyed by displayPreFillRegions.
     */
    private static final int MARK_COLOR = 0xFFD6D6D6;
    /**
     * Drawn around each unfilled region; a region loses its border once it is filled.
     */
    private static final int BORDER_COLOR = 0xFFB0B0B0;
    private static final int NUMBER_COLOR = 0xFF707070;

    /**
     * Null when the last load failed.
     */
    public Drawable sharpDrawable;
    public SvgInfo mSharp = new SvgInfo();
    /** Outlines: each a filled path (the stroke's shape) and its colour. */
    public List<PathInfo> mLineList = new ArrayList<>();
    /**
     * Each region sits at the index equal to its regionId, and mHitRegions and mLabels use the
     * same index.
     */
    public List<RegionInfo> mRegionList = new ArrayList<>();

    /**
     * Holds one entry per distinct colour, in the order each colour first appears; palette
     * positions index this list.
     */
    private final List<ColorInfo> mColorList = new ArrayList<>();
    /**
     * Maps each colour string to its opaque value for the paint.
     */
    private final Map<String, Integer> mColorValues = new HashMap<>();
    private final List<Region> mHitRegions = new ArrayList<>();
    private final List<PointF> mLabels = new ArrayList<>();
    /**
     * Holds one SVG element per shape, in SVG units, for createSvgWithIds to write out.
     */
    private final List<String> mSvgElements = new ArrayList<>();
    /**
     * The ids of filled regions; this set is what gets saved as progress.
     */
    private final Set<Integer> mFilled = new HashSet<>();
    private final Set<Integer> mPreFill = new HashSet<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String mName;
    /**
     * Raised by every loadFile and by cleanup; a background load applies its result only if the
     * number it took is still current.
     */
    private int mLoadSeq;
    private LoadListener mLoadListener;
    private RegionFillListener mRegionFillListener;
    /**
     * The region that blinks as a tip; mTipsAlpha holds its current alpha, from 0 to 1.
     */
    private RegionInfo mTipsRegion;
    private float mTipsAlpha;
    private ValueAnimator mTipsAnim;
    /**
     * Kept so that cleanup can cancel the finishing pulse.
     */
    private Animator mFinishAnim;

    public ColorPaintView(Context context) {
        this(context, null);
    }

    public ColorPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(BORDER_COLOR);
        mBorderPaint.setStrokeWidth(1.5f);
        mTextPaint.setColor(NUMBER_COLOR);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLoadListener(LoadListener listener) {
        mLoadListener = listener;
    }

    public void setRegionFillListener(RegionFillListener listener) {
        mRegionFillListener = listener;
    }

    /**
     * Loads the picture in the background: {@code path} is a file when absolute, else an asset.
     * The load listener hears on the main thread; the saved progress of {@code name} is restored.
     */
    public void loadFile(final String path, final String name) {
        // Taking the number here lets the posted result be checked against any later load or
        // cleanup.
        final int seq = ++mLoadSeq;
        mName = name;
        // Taps and shares are refused until apply sets this to true again.
        mSharp.loaded = false;
        if (mLoadListener != null) {
            mLoadListener.onLoadStart();
        }
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            Picture picture = null;
            // A leading slash selects a file; anything else is read as an asset path.
            try (InputStream in = path.startsWith("/") ? new FileInputStream(path) : context.getAssets().open(path)) {
                picture = new Picture();
                picture.parse(in);
            } catch (Exception e) {
                e.printStackTrace();
                picture = null;
            }
            final Picture result = picture;
            // The saved progress is also read here, off the main thread.
            final Set<Integer> saved = ImageFixHelper.readWork(name);
            mMainHandler.post(() -> {
                // For example, loadFile for A takes 1 and loadFile for B takes 2; when A's result
                // arrives carrying 1, it is dropped.
                if (seq == mLoadSeq) {
                    apply(result, saved);
                }
            });
        }, "svg-load").start();
    }

    /** Shows the parsed picture (null when it failed) with the region ids {@code saved} filled. */
    private void apply(Picture picture, Set<Integer> saved) {
        // All state of the previous picture is cleared first, whether or not the new one loaded.
        mRegionList.clear();
        mColorList.clear();
        mLineList.clear();
        mHitRegions.clear();
        mLabels.clear();
        mSvgElements.clear();
        mFilled.clear();
        mPreFill.clear();
        mColorValues.clear();
        // A picture whose shapes are all unfilled also counts as failed, and mSharp.loaded stays
        // false.
        if (picture == null || picture.regions.isEmpty()) {
            sharpDrawable = null;
            setImageDrawable(null);
        } else {
            mSharp.scale = picture.scale;
            mSharp.width = picture.width;
            mSharp.height = picture.height;
            mRegionList.addAll(picture.regions);
            mHitRegions.addAll(picture.hitRegions);
            mLabels.addAll(picture.labels);
            mLineList.addAll(picture.lines);
            mSvgElements.addAll(picture.elements);
            mColorValues.putAll(picture.colorValues);
            // The map keeps colours in first-seen order, which sets both the palette order and the
            // numbers.
            Map<String, ColorInfo> colors = new LinkedHashMap<>();
            for (RegionInfo info : mRegionList) {
                ColorInfo color = colors.get(info.color);
                if (color == null) {
                    color = new ColorInfo();
                    color.color = info.color;
                    color.regions = new ArrayList<>();
                    colors.put(info.color, color);
                }
                // A new colour is put into the map before this line runs, so its number is the
                // map's size, counting from 1; later regions of that colour copy the first
                // region's number. Colours met in the order A, B, A, C get the numbers 1, 2, 1, 3.
                info.number = color.regions.isEmpty() ? colors.size() : color.regions.get(0).number;
                color.regions.add(info);
                color.totalCount++;
            }
            mColorList.addAll(colors.values());
            // Saved ids outside the region list are skipped, and because mFilled.add returns false
            // for a repeat, each id adds to finishedCount only once.
            for (Integer id : saved) {
                if (id >= 0 && id < mRegionList.size() && mFilled.add(id)) {
                    colorOf(mRegionList.get(id).color).finishedCount++;
                }
            }
            sharpDrawable = new PictureDrawable(picture);
            setImageDrawable(sharpDrawable);
            // This is set last, after the drawable is in place.
            mSharp.loaded = true;
        }
        // Called after both success and failure; the listener tells the two apart by
        // mSharp.loaded.
        if (mLoadListener != null) {
            mLoadListener.onLoadEnd();
        }
    }

    public List<ColorInfo> getColorInfoList() {
        return mColorList;
    }

    /** Filled regions in percent, 0 to 100; 100 only when every region is filled. */
    public int getProgress() {
        // Integer division rounds down, so 3 filled regions out of 7 give 42.
        return mRegionList.isEmpty() ? 0 : mFilled.size() * 100 / mRegionList.size();
    }

    /** Greys the regions of the colour just picked. */
    public void displayPreFillRegions(List<RegionInfo> regions) {
        // The previous colour's marks are cleared first, and a null list leaves no region greyed.
        mPreFill.clear();
        if (regions != null) {
            for (RegionInfo info : regions) {
                mPreFill.add(info.regionId);
            }
        }
        invalidate();
    }

    @Override
    public void onImageTap(float x, float y) {
        if (!mSharp.loaded) {
            return;
        }
        // The topmost region under the point counts, as it is the one that shows.
        for (int i = mRegionList.size() - 1; i >= 0; i--) {
            // Hit regions hold drawable pixels and are tested at the tap point cut to whole
            // pixels.
            if (mHitRegions.get(i).contains((int) x, (int) y)) {
                RegionInfo info = mRegionList.get(i);
                String current = getCurrentColor();
                // A wrong colour or an already filled region also ends the search, so a matching
                // region lying underneath is never filled by this tap.
                if (!mFilled.contains(info.regionId) && current != null && current.equalsIgnoreCase(info.color)) {
                    fillRegion(info);
                }
                return;
            }
        }
    }

    private void fillRegion(RegionInfo info) {
        // A repeated fill of the same id does nothing, so counting and saving happen once per
        // region.
        if (!mFilled.add(info.regionId)) {
            return;
        }
        // Region colours come from the same hex strings that built mColorList, so a matching entry
        // exists.
        colorOf(info.color).finishedCount++;
        // The whole set is saved on every fill.
        ImageFixHelper.saveWork(mName, mFilled);
        invalidate();
        if (mRegionFillListener != null) {
            mRegionFillListener.onRegionFilled(info);
        }
    }

    private ColorInfo colorOf(String color) {
        for (ColorInfo info : mColorList) {
            if (info.color.equalsIgnoreCase(color)) {
                return info;
            }
        }
        return null;
    }

    /** The first unfilled region of the colour at {@code position} in the palette, or null. */
    public RegionInfo getNextFillRegion(int position) {
        // A position outside the palette gives null instead of an exception.
        return position < 0 || position >= mColorList.size() ? null : firstUnfilled(mColorList.get(position));
    }

    private RegionInfo firstUnfilled(ColorInfo color) {
        // Regions are tried in document order, so the earliest unfilled one is returned.
        for (RegionInfo info : color.regions) {
            if (!mFilled.contains(info.regionId)) {
                return info;
            }
        }
        return null;
    }

    /** A tip: the next region to fill of that colour blinks in its colour. */
    public void showNextFillRegion(int position) {
        RegionInfo info = getNextFillRegion(position);
        if (info == null) {
            return;
        }
        // Canceling runs the old animation's end listener, which clears mTipsRegion, so it must
        // happen before the new region is stored; otherwise that listener would clear the new tip.
        if (mTipsAnim != null) {
            mTipsAnim.cancel();
        }
        mTipsRegion = info;
        mTipsAnim = ValueAnimator.ofFloat(0f, 1f);
        mTipsAnim.setDuration(400);
        // Three repeats in reverse mode make four 400 ms runs, with alpha going 0 to 1, 1 to 0, 0
        // to 1 and 1 to 0: two blinks that end invisible, 1.6 s in all.
        mTipsAnim.setRepeatCount(3);
        mTipsAnim.setRepeatMode(ValueAnimator.REVERSE);
        mTipsAnim.addUpdateListener(animation -> {
            mTipsAlpha = (float) animation.getAnimatedValue();
            invalidate();
        });
        mTipsAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs on cancel, so a canceled tip is never left drawn.
                mTipsRegion = null;
                invalidate();
            }
        });
        mTipsAnim.start();
    }

    public boolean isShowTipsAnimRunning() {
        return mTipsAnim != null && mTipsAnim.isRunning();
    }

    /** Fills the next region of the colour at {@code position}, as a tap on it would. */
    public void autoFill(int position) {
        RegionInfo info = getNextFillRegion(position);
        if (info != null) {
            fillRegion(info);
        }
    }

    /** Fills every region of {@code color}, each reported to the fill listener. */
    public void colorCurrentListAll(String color) {
        // A copy is iterated so that changes to mRegionList made from the fill listener cannot
        // break the loop; fillRegion itself returns early for regions already filled.
        for (RegionInfo info : new ArrayList<>(mRegionList)) {
            if (info.color.equalsIgnoreCase(color)) {
                fillRegion(info);
            }
        }
    }

    /** Fills the whole picture at once; the screen updates the palette itself. */
    public void colorAll() {
        for (RegionInfo info : mRegionList) {
            // Unlike fillRegion, this tells no fill listener and sets the counts directly.
            mFilled.add(info.regionId);
        }
        for (ColorInfo info : mColorList) {
            info.finishedCount = info.totalCount;
        }
        ImageFixHelper.saveWork(mName, mFilled);
        invalidate();
    }

    /** Clears every fill and the picture's saved progress. */
    public void reset() {
        mFilled.clear();
        for (ColorInfo info : mColorList) {
            info.finishedCount = 0;
        }
        // Both the saved ids and the saved thumbnail are removed.
        ImageFixHelper.clearSavedWork(mName);
        ImageFixHelper.clearSavedThumb(mName);
        invalidate();
    }

    /** Back to the whole picture, with the marks cleared, and a short pulse; then {@code end}. */
    public void showFinishAnim(final Runnable end) {
        mPreFill.clear();
        mAttacher.update();
        invalidate();
        // Grows the view to 106% and back over 600 ms.
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.06f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.06f, 1f));
        pulse.setDuration(600);
        pulse.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires when cleanup cancels the pulse, so end still runs in
                // that case.
                if (end != null) {
                    end.run();
                }
            }
        });
        mFinishAnim = pulse;
        pulse.start();
    }

    /**
     * A drop of {@code color} flies from the window point (startX, startY) to the first unfilled
     * region of that colour (its first region when all are filled); then {@code end} runs.
     */
    public void showFlyToRegionAnim(final FlyView flyView, final Runnable end, String color, int startX, int startY) {
        ColorInfo colorInfo = colorOf(color);
        RegionInfo target = null;
        if (colorInfo != null) {
            target = firstUnfilled(colorInfo);
            if (target == null) {
                // Every ColorInfo is created together with at least one region, so index 0 always
                // exists.
                target = colorInfo.regions.get(0);
            }
        }
        // For an unknown colour or a missing fly view, end runs at once with no animation.
        if (target == null || flyView == null) {
            if (end != null) {
                end.run();
            }
            return;
        }
        // The drop lands on the target region's number point.
        PointF label = mLabels.get(target.regionId);
        float[] to = toWindow(label.x, label.y);
        // color must be in a form that Color.parseColor accepts, such as the "#RRGGBB" strings of
        // the regions.
        flyView.fly(startX, startY, to[0], to[1], Color.parseColor(color), () -> {
            // The fly view is hidden before end runs.
            flyView.setVisibility(GONE);
            if (end != null) {
                end.run();
            }
        });
    }

    /** The picture as painted so far, as a PNG in the cache folder; null when nothing is loaded. */
    public Uri doShare() {
        if (!mSharp.loaded) {
            return null;
        }
        // The file is named after the picture, goes under the DCIM path and is overwritten on each
        // share.
        File dir = new File(StoragePaths.getDcimPath());
        dir.mkdirs();
        File file = new File(dir, mName + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // The image is 1024 pixels on its longer side, with no numbers or marks.
            render(1024).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // This authority must match the FileProvider declared in the app's manifest.
        return FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
    }

    /** Keeps the thumbnail of the picture as painted so far, for My Work. */
    public void saveThumbnail() {
        // A loaded picture and its name are both needed, since the name is the save key.
        if (mSharp.loaded && mName != null) {
            ImageFixHelper.saveThumb(mName, render(300));
        }
    }

    /** The picture without marks or numbers, {@code size} pixels on its longer side. */
    public Bitmap render(int size) {
        // Drawable pixels measure 1000 on the longer side. For an 800 by 600 viewBox, mSharp.scale
        // is 1.25, so render(300) uses a factor of 0.3 and makes a 300 by 225 bitmap.
        float scale = size / PICTURE_SIZE;
        // A side that rounds to 0 becomes 1, because createBitmap needs positive sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(mSharp.width * mSharp.scale * scale)),
                Math.max(1, Math.round(mSharp.height * mSharp.scale * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // Borders of unfilled regions and the outlines are still drawn; numbers, greying and tips
        // are not.
        drawPicture(canvas, false);
        return bitmap;
    }

    /** Writes the picture as SVG with an id on each region, to {@code <cache>/<name>_ids.svg}. */
    public void createSvgWithIds() throws IOException {
        File file = new File(StoragePaths.getCachePath(), mName + "_ids.svg");
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            // Elements keep their path data in SVG units, so the viewBox uses the unscaled width
            // and height and starts at 0 0.
            writer.write("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 " + mSharp.width + " " + mSharp.height + "\">\n");
            for (String element : mSvgElements) {
                writer.write(element);
                writer.write('\n');
            }
            writer.write("</svg>\n");
        }
    }

    /** Stops the animations and keeps the thumbnail; a load still running is dropped. */
    public void cleanup() {
        // Any load still on its way now fails the sequence check and is discarded.
        mLoadSeq++;
        if (mTipsAnim != null) {
            mTipsAnim.cancel();
        }
        if (mFinishAnim != null) {
            mFinishAnim.cancel();
        }
        // A thumbnail is kept only when at least one region is filled.
        if (!mFilled.isEmpty()) {
            saveThumbnail();
        }
    }

    /** Synchronized: the thumbnail is drawn on the work thread while the screen draws. */
    private synchronized void drawPicture(Canvas canvas, boolean marks) {
        // A white base covers the whole drawable, and this white is the colour every unfilled
        // region shows.
        mFillPaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, mSharp.width * mSharp.scale, mSharp.height * mSharp.scale, mFillPaint);
        for (RegionInfo info : mRegionList) {
            // The checks run in this order: filled, then tip, then grey mark, so a filled region
            // never shows the tip or the mark.
            if (mFilled.contains(info.regionId)) {
                mFillPaint.setColor(mColorValues.get(info.color));
                canvas.drawPath(info.path, mFillPaint);
            } else if (marks && info == mTipsRegion) {
                mFillPaint.setColor(mColorValues.get(info.color));
                // setColor resets the alpha to the colour's own, so the tip's alpha has to be set
                // after it; the next setColor makes the paint opaque again.
                mFillPaint.setAlpha((int) (255 * mTipsAlpha));
                canvas.drawPath(info.path, mFillPaint);
            } else if (marks && mPreFill.contains(info.regionId)) {
                mFillPaint.setColor(MARK_COLOR);
                canvas.drawPath(info.path, mFillPaint);
            }
        }
        // A second pass puts every border above all fills, so a neighbouring region's fill cannot
        // cover it.
        for (RegionInfo info : mRegionList) {
            if (!mFilled.contains(info.regionId)) {
                canvas.drawPath(info.path, mBorderPaint);
            }
        }
        // Outlines go over fills and borders and use the fill style, since each one is already the
        // shape of a stroke.
        for (PathInfo line : mLineList) {
            mFillPaint.setColor(mColorValues.get(line.color));
            canvas.drawPath(line.path, mFillPaint);
        }
        // render stops here, with no numbers and no dots.
        if (!marks) {
            return;
        }
        for (RegionInfo info : mRegionList) {
            PointF label = mLabels.get(info.regionId);
            if (!mFilled.contains(info.regionId)) {
                // The text size is 40% of the shorter side of the region's bounds, kept between 8
                // and 60, so a 50 by 120 region gets 20.
                mTextPaint.setTextSize(Math.max(8f, Math.min(60f, Math.min(info.rectF.width(), info.rectF.height()) * 0.4f)));
                // ascent is negative, so this moves the baseline down by half the text's height
                // and centres the digits on the label point.
                float baseline = label.y - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
                canvas.drawText(String.valueOf(info.number), label.x, baseline, mTextPaint);
            }
            // When App's showGreenPoint is set, every region's label point gets a dot, whether the
            // region is filled or not.
            if (App.getInstance().showGreenPoint) {
                mFillPaint.setColor(Color.GREEN);
                canvas.drawCircle(label.x, label.y, 3, mFillPaint);
            }
        }
    }

    /** Draws the loaded picture at its drawable size; the attacher's matrix places it. */
    private class PictureDrawable extends Drawable {
        private final int width, height;

        PictureDrawable(Picture picture) {
            // The intrinsic size is in drawable pixels, 1000 on the longer side.
            width = Math.round(picture.width * picture.scale);
            height = Math.round(picture.height * picture.scale);
        }

        @Override
        public void draw(Canvas canvas) {
            // The screen always gets numbers and marks.
            drawPicture(canvas, true);
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        /**
         * Alpha and colour filters are ignored.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Reported as opaque because drawPicture first covers the bounds in white.
            return PixelFormat.OPAQUE;
        }
    }

    /**
     * A plain SVG parsed into regions (filled shapes: path, rect, circle, ellipse, polygon) and
     * outlines (stroked shapes), scaled so the longer side is {@link #PICTURE_SIZE} pixels.
     * Fill and stroke may be attributes or {@code style} entries and are inherited from groups;
     * transforms are not applied.
     */
    static class Picture {
        /**
         * width and height are in SVG units; scale maps them to drawable pixels and is set when
         * the svg tag is read.
         */
        float width, height, scale = 1f;
        /**
         * regions, hitRegions and labels grow together, by one entry per filled shape.
         */
        final List<RegionInfo> regions = new ArrayList<>();
        final List<Region> hitRegions = new ArrayList<>();
        final List<PointF> labels = new ArrayList<>();
        final List<PathInfo> lines = new ArrayList<>();
        /**
         * elements gets one entry per shape with path data, filled or not.
         */
        final List<String> elements = new ArrayList<>();
        /** The value of each "#RRGGBB" that a region or an outline uses, parsed once for drawing. */
        final Map<String, Integer> colorValues = new HashMap<>();

        void parse(InputStream in) throws Exception {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // Each start tag pushes its resolved attributes and each end tag pops them, so peek
            // gives the enclosing element's values.
            Deque<Map<String, String>> styles = new ArrayDeque<>();
            Map<String, String> root = new HashMap<>();
            // The root defaults match SVG's own: black fill, no stroke, stroke width 1.
            root.put("fill", "#000000");
            root.put("stroke", "none");
            root.put("stroke-width", "1");
            styles.push(root);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Self-closing tags also report an end tag, so pushes and pops stay paired.
                if (event == XmlPullParser.END_TAG) {
                    styles.pop();
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // only fill and stroke are inherited from the enclosing groups
                Map<String, String> attrs = new HashMap<>();
                // These are copied from the parent first, so the element's own attributes, and
                // then its style, can override them.
                for (String key : new String[]{"fill", "stroke", "stroke-width"}) {
                    attrs.put(key, styles.peek().get(key));
                }
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i).trim());
                }
                String style = attrs.get("style");
                if (style != null) {
                    // Style entries are added after the attributes and win over them; an entry
                    // with no name before its colon, or with no colon, is dropped.
                    for (String entry : style.split(";")) {
                        int colon = entry.indexOf(':');
                        if (colon > 0) {
                            attrs.put(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim());
                        }
                    }
                    attrs.remove("style");
                }
                styles.push(attrs);
                String name = parser.getName();
                // The svg tag's fill and stroke are pushed like a group's, so its children inherit
                // them.
                if ("svg".equals(name)) {
                    readSize(attrs);
                } else {
                    // Groups and unknown tags yield no path data and are skipped; shapes are added
                    // in document order, which sets the region ids.
                    addShape(toPathData(name, attrs), attrs);
                }
            }
            // Without a positive size no scale can be set; the exception makes loadFile treat this
            // as a failed load.
            if (width <= 0 || height <= 0) {
                throw new IOException("svg without a size");
            }
        }

        private void readSize(Map<String, String> attrs) {
            String viewBox = attrs.get("viewBox");
            if (viewBox != null) {
                // A viewBox lists min-x, min-y, width and height, and only the last two are used;
                // fewer than four numbers throws, which fails the load.
                float[] box = numbers(viewBox);
                width = box[2];
                height = box[3];
            } else {
                width = number(attrs.get("width"));
                height = number(attrs.get("height"));
            }
            // For example, a 500 by 250 viewBox gives a scale of 2, so the drawable is 1000 by 500
            // pixels.
            scale = PICTURE_SIZE / Math.max(width, height);
        }

        private static String toPathData(String name, Map<String, String> attrs) {
            switch (name) {
                case "path":
                    return attrs.get("d");
                case "rect": {
                    float x = number(attrs.get("x")), y = number(attrs.get("y"));
                    float w = number(attrs.get("width")), h = number(attrs.get("height"));
                    // Corner radii are ignored. x 10, y 20, width 30 and height 40 give "M10.0
                    // 20.0 H40.0 V60.0 H10.0 Z".
                    return "M" + x + " " + y + " H" + (x + w) + " V" + (y + h) + " H" + x + " Z";
                }
                case "circle":
                case "ellipse": {
                    float cx = number(attrs.get("cx")), cy = number(attrs.get("cy"));
                    float rx = number(attrs.get("circle".equals(name) ? "r" : "rx"));
                    float ry = "circle".equals(name) ? rx : number(attrs.get("ry"));
                    // 0.5523 is the usual factor for approximating a quarter ellipse with a single
                    // cubic Bézier curve.
                    float kx = rx * 0.5523f, ky = ry * 0.5523f;
                    // Four quarter arcs run from the rightmost point through the bottom, left and
                    // top points and back to the start.
                    return "M" + (cx + rx) + " " + cy
                            + " C" + (cx + rx) + " " + (cy + ky) + " " + (cx + kx) + " " + (cy + ry) + " " + cx + " " + (cy + ry)
                            + " C" + (cx - kx) + " " + (cy + ry) + " " + (cx - rx) + " " + (cy + ky) + " " + (cx - rx) + " " + cy
                            + " C" + (cx - rx) + " " + (cy - ky) + " " + (cx - kx) + " " + (cy - ry) + " " + cx + " " + (cy - ry)
                            + " C" + (cx + kx) + " " + (cy - ry) + " " + (cx + rx) + " " + (cy - ky) + " " + (cx + rx) + " " + cy + " Z";
                }
                case "line":
                    return "M" + number(attrs.get("x1")) + " " + number(attrs.get("y1")) + " L" + number(attrs.get("x2")) + " " + number(attrs.get("y2"));
                case "polygon":
                case "polyline": {
                    String points = attrs.get("points");
                    // In path syntax, points after M continue as implicit line segments, so "0,0
                    // 10,0 10,10" becomes "M0,0 10,0 10,10 Z" for a polygon, and the same without
                    // Z for a polyline.
                    return points == null ? null : "M" + points + ("polygon".equals(name) ? " Z" : "");
                }
                default:
                    // Every other tag, groups and text included, gives no shape.
                    return null;
            }
        }

        private void addShape(String pathData, Map<String, String> attrs) {
            if (pathData == null || pathData.isEmpty()) {
                return;
            }
            Matrix matrix = new Matrix();
            // Only the uniform scale is applied.
            matrix.setScale(scale, scale);
            Integer fill = color(attrs.get("fill"));
            Integer stroke = color(attrs.get("stroke"));
            StringBuilder element = new StringBuilder("<path");
            if (fill != null) {
                // This is the next free index, which keeps each id equal to its position in all
                // three lists.
                int id = regions.size();
                Path path = PathParser.createPathFromPathData(pathData);
                path.transform(matrix);
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                Rect clip = new Rect();
                bounds.roundOut(clip);
                // The clip is one pixel larger on each side so that no edge pixel of the shape
                // falls outside it.
                clip.inset(-1, -1);
                Region hit = new Region();
                hit.setPath(path, new Region(clip));
                RegionInfo info = new RegionInfo();
                info.regionId = id;
                // The colour is stored as "#RRGGBB" with its alpha dropped, so equal colours share
                // one number.
                info.color = hex(fill);
                info.path = path;
                info.rectF = bounds;
                regions.add(info);
                hitRegions.add(hit);
                labels.add(labelPoint(hit, bounds));
                // The id attribute links each written element to its region.
                element.append(" id=\"region_").append(id).append('"');
            }
            // The path data is written unscaled, in SVG units.
            element.append(" d=\"").append(pathData).append("\" fill=\"").append(fill == null ? "none" : hex(fill)).append('"');
            if (stroke != null) {
                float strokeWidth = number(attrs.get("stroke-width"));
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                // The stroke width is scaled the same way as the shape.
                paint.setStrokeWidth(strokeWidth * scale);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                Path path = PathParser.createPathFromPathData(pathData);
                path.transform(matrix);
                PathInfo line = new PathInfo();
                line.path = new Path();
                // getFillPath turns the stroke into the outline of the area it covers, with round
                // joins and caps, so it can later be drawn as a fill.
                paint.getFillPath(path, line.path);
                line.color = hex(stroke);
                lines.add(line);
                element.append(" stroke=\"").append(hex(stroke)).append("\" stroke-width=\"").append(strokeWidth).append('"');
            }
            elements.add(element.append("/>").toString());
        }

        /** Where the number goes: the middle of the bounds when inside, else the nearest inside point of a grid. */
        private static PointF labelPoint(Region hit, RectF bounds) {
            PointF best = new PointF(bounds.centerX(), bounds.centerY());
            // The test uses whole pixels, as taps do.
            if (hit.contains((int) best.x, (int) best.y)) {
                return best;
            }
            float bestDistance = Float.MAX_VALUE;
            // Checks the 81 interior points of a 10 by 10 grid over the bounds and keeps the
            // inside point nearest the centre, measured as x distance plus y distance. If no grid
            // point is inside, the centre is returned even though it lies outside.
            for (int i = 1; i < 10; i++) {
                for (int j = 1; j < 10; j++) {
                    float x = bounds.left + bounds.width() * i / 10, y = bounds.top + bounds.height() * j / 10;
                    float distance = Math.abs(x - bounds.centerX()) + Math.abs(y - bounds.centerY());
                    if (distance < bestDistance && hit.contains((int) x, (int) y)) {
                        bestDistance = distance;
                        best.set(x, y);
                    }
                }
            }
            return best;
        }

        private static Integer color(String value) {
            // These values mean no paint: the shape gets no region if its fill is one of them, and
            // no outline if its stroke is.
            if (value == null || value.isEmpty() || "none".equals(value) || "transparent".equals(value)) {
                return null;
            }
            if (value.length() == 4 && value.charAt(0) == '#') {
                // The three-digit shorthand "#abc" is expanded to "#aabbcc".
                value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
            }
            try {
                return Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                // Any value that Color.parseColor rejects, such as a url(...) paint, is drawn
                // black.
                return Color.BLACK;
            }
        }

        /** The colour as "#RRGGBB", kept in {@link #colorValues} with its opaque value. */
        private String hex(int color) {
            // The alpha is masked off and added back as opaque, so 0x80FF0000 gives "#FF0000" with
            // the value 0xFFFF0000.
            String hex = String.format(Locale.US, "#%06X", color & 0xFFFFFF);
            // Filling the map here means drawPicture finds every colour string it is given.
            colorValues.put(hex, 0xFF000000 | color);
            return hex;
        }

        private static float number(String value) {
            if (value == null) {
                // A missing attribute reads as 0.
                return 0;
            }
            float[] values = numbers(value);
            // Only the first number counts, so "12px" gives 12.
            return values.length == 0 ? 0 : values[0];
        }

        /** Every number in the text, in order, however separated. */
        static float[] numbers(String text) {
            List<Float> values = new ArrayList<>();
            int i = 0, n = text.length();
            while (i < n) {
                int end = numberEnd(text, i);
                // A number that is found is taken whole, and any other character is skipped one at
                // a time; "10,-5.5e2px" gives 10 and -550.
                if (end > i) {
                    values.add(Float.parseFloat(text.substring(i, end)));
                    i = end;
                } else {
                    i++;
                }
            }
            float[] result = new float[values.size()];
            for (int k = 0; k < result.length; k++) {
                result[k] = values.get(k);
            }
            return result;
        }

        /** The end of the number starting at {@code start}, or {@code start} when none starts there. */
        private static int numberEnd(String s, int start) {
            int i = start, n = s.length();
            if (i < n && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
                i++;
            }
            boolean digits = false, dot = false;
            // A number may contain only one dot, so "1.2.3" splits into 1.2 and 0.3.
            while (i < n && (Character.isDigit(s.charAt(i)) || (s.charAt(i) == '.' && !dot))) {
                dot |= s.charAt(i) == '.';
                digits |= Character.isDigit(s.charAt(i));
                i++;
            }
            // A sign or a dot with no digit is not a number, for example a lone "-".
            if (!digits) {
                return start;
            }
            // An exponent counts only if a digit follows it, so "2e" ends before the e.
            if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
                int j = i + 1;
                if (j < n && (s.charAt(j) == '-' || s.charAt(j) == '+')) {
                    j++;
                }
                if (j < n && Character.isDigit(s.charAt(j))) {
                    i = j;
                    while (i < n && Character.isDigit(s.charAt(i))) {
                        i++;
                    }
                }
            }
            return i;
        }
    }
}
