package pixel.art.paint.color.by.number.draw.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.bean.ImageResultInfo;
import pixel.art.paint.color.by.number.draw.bean.PathInfo;

/**
 * The result window over a finished picture: the picture replays region by region (as it was
 * painted), with a share button and a close button. {@link #showResult()} shows it; {@link #resumeReplay()} and
 * {@link #stopReplay()} resume and stop the replay with the screen; {@link #skipReplay()} skips the replay.
 */
public class ResultWindow extends Dialog {

    private static final long FRAME_MS = 40;
    private static final int FRAMES = 50;

    /** When true, closing the window also closes the paint screen. */
    public boolean finishOnClose;

    private final Activity mActivity;
    private final ColorPaintView mPaintView;
    private final ImageResultInfo mInfo;
    private final ImageView mImageView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFrame = this::nextFrame;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Draws on the one bitmap the image shows; every frame is drawn on it afresh. */
    private Canvas mCanvas;
    private int mShown;

    public ResultWindow(Activity activity, ColorPaintView paintView, ImageResultInfo info, boolean isCustomData) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mActivity = activity;
        mPaintView = paintView;
        mInfo = info;
        setContentView(R.layout.paint_result_window);
        mImageView = findViewById(R.id.paint_result_image);
        findViewById(R.id.paint_result_close).setOnClickListener(v -> {
            dismiss();
            if (finishOnClose) {
                mActivity.finish();
            }
        });
        findViewById(R.id.paint_result_share).setOnClickListener(v -> ((ColorPaintActivity) mActivity).share());
        setOnDismissListener(dialog -> stopReplay());
    }

    /** Skips the replay: the picture shows whole. */
    public void skipReplay() {
        mShown = mInfo.mRegionList.size();
        draw();
    }

    /** Shows the window and starts (or goes on with) the replay. */
    public void showResult() {
        draw();
        show();
        resumeReplay();
    }

    /** Goes on with the replay. */
    public void resumeReplay() {
        mHandler.removeCallbacks(mFrame);
        if (mShown < mInfo.mRegionList.size()) {
            mHandler.postDelayed(mFrame, FRAME_MS);
        }
    }

    /** Stops the replay where it is. */
    public void stopReplay() {
        mHandler.removeCallbacks(mFrame);
    }

    private void nextFrame() {
        mShown = Math.min(mInfo.mRegionList.size(), mShown + Math.max(1, mInfo.mRegionList.size() / FRAMES));
        draw();
        resumeReplay();
    }

    /** The first {@code mShown} regions in their colours, the rest white, outlines on top. */
    private void draw() {
        if (mCanvas == null) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(mPaintView.mSharp.width * mInfo.mScale)),
                    Math.max(1, Math.round(mPaintView.mSharp.height * mInfo.mScale)), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);
            mImageView.setImageBitmap(bitmap);
        }
        mCanvas.drawColor(Color.WHITE);
        for (int k = 0; k < mShown; k++) {
            mPaint.setColor(Color.parseColor(mInfo.mRegionList.get(k).color));
            mCanvas.drawPath(mInfo.mRegionList.get(k).path, mPaint);
        }
        for (PathInfo line : mInfo.mLineList) {
            mPaint.setColor(Color.parseColor(line.color));
            mCanvas.drawPath(line.path, mPaint);
        }
        mImageView.invalidate();
    }
}
