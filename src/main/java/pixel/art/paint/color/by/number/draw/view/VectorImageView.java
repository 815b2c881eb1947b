package pixel.art.paint.color.by.number.draw.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.github.chrisbanes.photoview.OnScaleChangedListener;

/**
 * An ImageView showing a vector picture that the PhotoView attacher zooms and pans. A tap is handed
 * to the image callback in the picture's own coordinates; the screen's commands (the colour picked
 * in the palette) come from the commands listener.
 */
public class VectorImageView extends AppCompatImageView {

    /** The screen that paints in this view: the colour picked in the palette, "#RRGGBB". */
    public interface OnImageCommandsListener {
        String getCurrentColor();
    }

    /** Told of each tap, at a point in the picture's coordinates. */
    public interface OnImageCallbackListener {
        void onImageTap(float x, float y);
    }

    protected PhotoViewAttacher mAttacher;
    protected OnImageCommandsListener mCommandsListener;
    protected OnImageCallbackListener mCallbackListener;

    public VectorImageView(Context context) {
        this(context, null);
    }

    public VectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new PhotoViewAttacher(this);
        mAttacher.setOnViewTapListener((view, x, y) -> onViewTap(x, y));
    }

    public void setOnImageCommandsListener(OnImageCommandsListener listener) {
        mCommandsListener = listener;
    }

    public void setOnImageCallbackListener(OnImageCallbackListener listener) {
        mCallbackListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        mAttacher.setOnScaleChangeListener(listener);
    }

    /** A new picture is fitted to the view, at 1:1. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    public PhotoViewAttacher getPhotoViewAttacher() {
        return mAttacher;
    }

    /** The colour the screen has picked, or null without a screen. */
    protected String getCurrentColor() {
        return mCommandsListener == null ? null : mCommandsListener.getCurrentColor();
    }

    /** A tap at (x, y) in this view: mapped through the attacher's matrix into the picture. */
    public void onViewTap(float x, float y) {
        Matrix inverse = new Matrix();
        if (getDrawable() == null || !getImageMatrix().invert(inverse)) {
            return;
        }
        float[] point = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(point);
        if (mCallbackListener != null) {
            mCallbackListener.onImageTap(point[0], point[1]);
        }
    }

    /** Maps a point of the picture to this view's window coordinates. */
    public float[] toWindow(float x, float y) {
        float[] point = {x, y};
        getImageMatrix().mapPoints(point);
        int[] location = new int[2];
        getLocationInWindow(location);
        point[0] += location[0] + getPaddingLeft();
        point[1] += location[1] + getPaddingTop();
        return point;
    }
}
