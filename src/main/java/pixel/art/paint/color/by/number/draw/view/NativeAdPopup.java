/*
 * Displays the native_ad_popup layout full-screen over the parent view and holds a native ad that
 * is released when the popup is tapped closed. initViews wires the backdrop and content to dismiss
 * and then destroy the ad, and finally calls loadAd. showWithAnimation shows the window centred
 * and fades the content in over 300 ms.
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

import com.google.android.gms.ads.nativead.NativeAd;

import pixel.art.paint.color.by.number.draw.R;

public class NativeAdPopup extends BasePopup {
    private RelativeLayout backdrop;
    private RelativeLayout contentLayout;
    /**
     * Released by destroyAd. It may be null, which destroyAd tolerates.
     */
    private NativeAd nativeAd;

    @Override // pixel.art.paint.color.by.number.draw.view.BasePopup
    protected void onInitComplete() {
    }

    @Override // pixel.art.paint.color.by.number.draw.view.BasePopup
    protected void onRelease() {
    }

    public NativeAdPopup(Activity activity, View view) {
        super(activity, R.layout.native_ad_popup, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override // pixel.art.paint.color.by.number.draw.view.BasePopup
    protected void initViews() {
        this.contentLayout = (RelativeLayout) findView(R.id.content_layout);
        this.backdrop = (RelativeLayout) findView(R.id.popup_bg);
        this.backdrop.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The popup is dismissed first and the ad destroyed second, whichever of the two
                // views is tapped.
                NativeAdPopup.this.dismiss();
                NativeAdPopup.this.destroyAd();
            }
        });
        this.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                NativeAdPopup.this.dismiss();
                NativeAdPopup.this.destroyAd();
            }
        });
        loadAd();
    }

    /**
     * Releases the held ad if there is one and skips a null field. Any Throwable from destroy is
     * printed rather than thrown, so a failing destroy never breaks the tap handler that calls it.
     */
    public void destroyAd() {
        try {
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    public void loadAd() {
    }

    public void showWithAnimation() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new BitmapDrawable());
        setClippingEnabled(false);
        setFocusable(false);
        showAtLocation(this.parentView, Gravity.CENTER, 0, 0);
        // Alpha drops to 0 at once, then rises to 1 over 300 ms.
        ViewCompat.animate(this.contentLayout).alpha(0.0f).setDuration(0L).start();
        ViewCompat.animate(this.contentLayout).alpha(1.0f).setDuration(300L).start();
    }
}
