/*
 * Presents the dismiss_on_tap_popup_alt layout as a full-screen popup centred on the parent view
 * and closes it on any tap. The constructor passes the layout id and MATCH_PARENT width and height
 * to BasePopup. initViews looks up the backdrop and content views and attaches dismiss listeners.
 * showWithAnimation shows the window and fades its content in.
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

public class DismissOnTapPopupAlt extends BasePopup {
    private RelativeLayout backdrop;
    private RelativeLayout contentLayout;

    @Override // pixel.art.paint.color.by.number.draw.view.BasePopup
    protected void onInitComplete() {
    }

    @Override // pixel.art.paint.color.by.number.draw.view.BasePopup
    protected void onRelease() {
    }

    public DismissOnTapPopupAlt(Activity activity, View view) {
        super(activity, R.layout.dismiss_on_tap_popup_alt, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override // pixel.art.paint.color.by.number.draw.view.BasePopup
    protected void initViews() {
        this.contentLayout = (RelativeLayout) findView(R.id.content_layout);
        this.backdrop = (RelativeLayout) findView(R.id.popup_bg);
        // Taps on the backdrop and on the content layout both dismiss, so no region of the popup
        // keeps it open.
        this.backdrop.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                DismissOnTapPopupAlt.this.dismiss();
            }
        });
        this.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                DismissOnTapPopupAlt.this.dismiss();
            }
        });
    }

    public void showWithAnimation() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new BitmapDrawable());
        setClippingEnabled(false);
        setFocusable(false);
        showAtLocation(this.parentView, Gravity.CENTER, 0, 0);
        // A zero-length animation sets alpha to 0 and a 300 ms one brings it back to 1, fading the
        // content in on every show.
        ViewCompat.animate(this.contentLayout).alpha(0.0f).setDuration(0L).start();
        ViewCompat.animate(this.contentLayout).alpha(1.0f).setDuration(300L).start();
    }
}
