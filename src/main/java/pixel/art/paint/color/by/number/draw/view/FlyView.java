/*
 * Draws one filled circle that moves between two window points over an 800 ms animation, on a
 * straight line raised by a sine arc. fly() turns the window points into this view's coordinates,
 * sets the colour and starts a ValueAnimator. Each animation frame writes mX and mY and
 * invalidates the view, and onDraw paints the circle only while mFlying is set. The animator
 * listener sets mFlying at the start and clears it at the end. After the end the circle is cleared
 * and the optional end runnable runs.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/** An overlay over the paint screen on which a drop of paint flies from the bucket to a region. */
public class FlyView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mX, mY;
    private boolean mFlying;

    public FlyView(Context context) {
        this(context, null);
    }

    public FlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Flies a drop of {@code color} between two window points over 800 ms, then runs {@code end}. */
    public void fly(float fromX, float fromY, float toX, float toY, int color, final Runnable end) {
        int[] location = new int[2];
        getLocationInWindow(location);
        // Subtracts this view's window origin; with the view at (0, 100), a window point (50, 300)
        // becomes (50, 200) on this canvas.
        final float x0 = fromX - location[0], y0 = fromY - location[1];
        final float x1 = toX - location[0], y1 = toY - location[1];
        mPaint.setColor(color);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(800);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue();
            mX = x0 + (x1 - x0) * t;
            // a little arc above the straight line
            mY = y0 + (y1 - y0) * t - (float) Math.sin(Math.PI * t) * 120;
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The flag is set only from the start callback, so nothing is drawn before the
                // first animation frame.
                mFlying = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mFlying = false;
                // Redraws after the flag is cleared, so the last circle is erased before the end
                // runnable runs.
                invalidate();
                if (end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFlying) {
            // The drop is drawn with a fixed radius of 24 px in the colour set by fly().
            canvas.drawCircle(mX, mY, 24, mPaint);
        }
    }
}
