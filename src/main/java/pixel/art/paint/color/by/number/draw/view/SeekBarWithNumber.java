/*
 * Lays out a SeekBar limited to 0..3 next to a label that reads "progress/3". The label changes
 * through the seek bar's listener whenever the progress changes, and setDefaultSelected also
 * writes it directly. The direct write is needed because setProgress calls no listener when the
 * value stays the same, as in the constructor's first call with 0.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A seek bar from 0 to 3 with its value written beside it ("2/3").
 */
public class SeekBarWithNumber extends LinearLayout {
    private static final int MAX = 3;
    private final SeekBar mSeekBar;
    private final TextView mNumber;

    public SeekBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(MAX);
        mNumber = new TextView(context);
        // A width of 0 with weight 1 makes the bar take all the width the label leaves.
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mNumber, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for both user drags and calls to setProgress, so the label follows either.
                mNumber.setText(progress + "/" + MAX);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Progress is already 0 here, so the listener stays silent and the label comes only from
        // setDefaultSelected.
        setDefaultSelected(0);
    }

    public int getValue() {
        return mSeekBar.getProgress();
    }

    public void setDefaultSelected(int value) {
        // Values above 3 are capped here, so 5 shows "3/3"; SeekBar itself raises negative values
        // to 0.
        mSeekBar.setProgress(Math.min(value, MAX));
        mNumber.setText(getValue() + "/" + MAX);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passed on to the child, because disabling the LinearLayout alone does not disable the
        // SeekBar inside it.
        mSeekBar.setEnabled(enabled);
    }
}
