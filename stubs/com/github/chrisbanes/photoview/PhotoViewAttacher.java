// Stand-in for PhotoView's PhotoViewAttacher (com.github.chrisbanes.photoview), not served: zoom
// and pan for an ImageView. The image is fitted to the view (scale 1); pinch zooms between the
// minimum and maximum scale, one finger drags, a double tap zooms in or back, a single tap is
// reported, and update() refits the image, back to 1:1.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private final float minScale = 1f;
    private final float midScale = 1.75f;
    private final float maxScale = 3f;
    private OnScaleChangedListener scaleChangeListener;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) return false;
                onScaleBy(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) return false;
                // A drag only pans while the fingers move: there is no fling, unlike PhotoView,
                // which keeps the image moving after a fast release.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Toggles only between the minimum and middle scale, so 1.75 goes back to 1,
                // whereas PhotoView steps minimum, middle, maximum, then minimum.
                setScale(scale < midScale ? midScale : minScale, e.getX(), e.getY(), true);
                return true;
            }
        });
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        update();
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        this.scaleChangeListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    /** The zoom on top of the fitted image: 1 when fitted. */
    public float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale) {
        setScale(scale, false);
    }

    public void setScale(float scale, boolean animate) {
        setScale(scale, imageView.getRight() / 2f - imageView.getLeft() / 2f, imageView.getBottom() / 2f - imageView.getTop() / 2f, animate);
    }

    /** Zooms to scale (kept between the minimum and maximum) about the focus; applied at once. */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        // Out-of-range scales are clamped here, whereas PhotoView's setScale throws
        // IllegalArgumentException for them.
        scale = Math.max(minScale, Math.min(maxScale, scale));
        suppMatrix.setScale(scale, scale, focalX, focalY);
        checkAndDisplayMatrix();
    }

    /** The matrix that maps the drawable onto the view now (fit, then zoom and pan). */
    public Matrix getImageMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /** Refits the image to the view and drops any zoom and pan: back to 1:1. */
    public void update() {
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        updateBaseMatrix(imageView.getDrawable());
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        ViewParent parent = v.getParent();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // Parent interception stays disallowed for the whole gesture, whereas PhotoView gives
            // the drag back to the parent once the image reaches an edge, for example inside a
            // ViewPager.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < minScale) {
            setScale(minScale, true);
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix(imageView.getDrawable());
            checkAndDisplayMatrix();
        }
    }

    private void onScaleBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        if ((scale < maxScale || factor < 1f) && (scale > minScale || factor > 1f)) {
            float target = Math.max(minScale, Math.min(maxScale, scale * factor));
            float applied = target / scale;
            suppMatrix.postScale(applied, applied, focusX, focusY);
            if (scaleChangeListener != null) scaleChangeListener.onScaleChange(applied, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private void updateBaseMatrix(Drawable drawable) {
        baseMatrix.reset();
        if (drawable == null) return;
        float viewWidth = contentWidth();
        float viewHeight = contentHeight();
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || w <= 0 || h <= 0) return;
        baseMatrix.setRectToRect(new RectF(0, 0, w, h), new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
    }

    /** The view's size inside its padding. */
    private float contentWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private float contentHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        imageView.setImageMatrix(getImageMatrix());
    }

    /** Keeps the image on screen: centred when smaller than the view, no gap at an edge otherwise. */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect(getImageMatrix());
        if (rect == null) return;
        float viewWidth = contentWidth();
        float viewHeight = contentHeight();
        float dx = shift(rect.left, rect.right, viewWidth);
        float dy = shift(rect.top, rect.bottom, viewHeight);
        if (dx != 0 || dy != 0) suppMatrix.postTranslate(dx, dy);
    }

    private static float shift(float start, float end, float size) {
        float length = end - start;
        if (length <= size) return (size - length) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = imageView.getDrawable();
        if (d == null) return null;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }
}
