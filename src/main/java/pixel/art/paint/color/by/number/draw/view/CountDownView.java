/*
 * Shows a whole-second countdown in a text view, driven by one Runnable posted on a main-looper
 * Handler. start() resets the remaining count from the configured time, shows it and schedules the
 * first tick. Each tick lowers the count, shows it, and either schedules the next tick or, on
 * reaching zero, calls the listener. Both start() and stop() cancel any pending tick, so only one
 * chain of ticks runs at a time. setCountdownTime takes effect at the next start().
 */
package pixel.art.paint.color.by.number.draw.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** Counts down whole seconds, showing the seconds left; tells its listener when it reaches 0. */
public class CountDownView extends AppCompatTextView {

    public interface OnCountDownListener {
        void onCountDownEnd();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single instance so removeCallbacks can match it; a new method reference would be a
     * different object and would not be removed.
     */
    private final Runnable mTick = this::tick;
    private int mCountdownTime;
    private int mLeft;
    private OnCountDownListener mListener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountdownTime(int seconds) {
        mCountdownTime = seconds;
    }

    public void setAddCountDownListener(OnCountDownListener listener) {
        mListener = listener;
    }

    /** Starts (or restarts) the countdown. */
    public void start() {
        // Without this, restarting while ticks are pending would run two chains and count down
        // twice per second.
        mHandler.removeCallbacks(mTick);
        mLeft = mCountdownTime;
        setText(String.valueOf(mLeft));
        mHandler.postDelayed(mTick, 1000);
    }

    /** Stops the countdown without telling the listener. */
    public void stop() {
        mHandler.removeCallbacks(mTick);
    }

    private void tick() {
        mLeft--;
        // Clamped for display: with a time of 0, the first tick takes mLeft to -1 but still shows
        // 0.
        setText(String.valueOf(Math.max(mLeft, 0)));
        // With a time of 3 the view shows 3, then 2 after one second, 1 after two, and 0 after
        // three, when the listener fires once.
        if (mLeft > 0) {
            mHandler.postDelayed(mTick, 1000);
        } else if (mListener != null) {
            mListener.onCountDownEnd();
        }
    }
}
