/*
 * Shows a full-screen popup built from the dismiss_on_tap_popup layout, centred over the given
 * parent view, that closes on any tap. The constructor hands the layout and MATCH_PARENT sizes to
 * BasePopup. initViews binds the backdrop and content views and gives each a dismiss listener.
 * showWithAnimation then displays the window and fades the content in.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import pixel.art.paint.color.by.number.draw.R;

public class DismissOnTapPopup extends BasePopup {
    private RelativeLayout backdrop;
    private RelativeLayout contentLayout;

    @Override // pixel.art.paint.color.by.number.draw.view.BasePopup
    protected void onInitComplete() {
    }

    @Override // pixel.art.paint.color.by.number.draw.view.BasePopup
    protected void onRelease() {
    }

    public DismissOnTapPopup(Activity activity, View view) {
        super(activity, R.layout.dismiss_on_tap_popup, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override // pixel.art.paint.color.by.number.draw.view.BasePopup
    protected void initViews() {
        this.contentLayout = (RelativeLayout) findView(R.id.content_layout);
        this.backdrop = (RelativeLayout) findView(R.id.popup_bg);
        // Both the backdrop and the content layout dismiss, so a tap anywhere that reaches either
        // one closes the popup.
        this.backdrop.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                DismissOnTapPopup.this.dismiss();
            }
        });
        this.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                DismissOnTapPopup.this.dismiss();
            }
        });
    }

    public void showWithAnimation() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new BitmapDrawable());
        setClippingEnabled(false);
        setFocusable(false);
        showAtLocation(this.parentView, Gravity.CENTER, 0, 0);
        // Alpha is first dropped to 0 in zero time, then raised to 1 over 300 ms, so the content
        // fades in every time the popup shows.
        ViewCompat.animate(this.contentLayout).alpha(0.0f).setDuration(0L).start();
        ViewCompat.animate(this.contentLayout).alpha(1.0f).setDuration(300L).start();
    }
}
