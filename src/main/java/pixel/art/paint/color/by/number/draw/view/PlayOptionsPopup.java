/*
 * Offers two ways into a picture from a full-screen popup: playing it in ColorPaintActivity or
 * opening PayActivity. The constructor passes the play_options_popup layout to BasePopup, stores
 * the page and the reward flag, and loads the page's badge image into the thumbnail found by
 * initViews. The click listeners read pageInfo and playWithoutReward only when tapped, so they see
 * the values the constructor set. The content layout and close button simply dismiss, and
 * showWithAnimation displays the popup and fades in the content.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.common.ActivityNav;
import pixel.art.paint.color.by.number.draw.common.BadgeImageLoader;

public class PlayOptionsPopup extends BasePopup {
    private ImageView closeButton;
    private LinearLayout contentLayout;
    private PageInfo pageInfo;
    private RelativeLayout payOption;
    private RelativeLayout playOption;
    /**
     * Passed unchanged as the last argument to ColorPaintActivity.startActivity when play is
     * tapped.
     */
    private boolean playWithoutReward;
    private ImageView thumbnail;

    @Override // pixel.art.paint.color.by.number.draw.view.BasePopup
    protected void onInitComplete() {
    }

    @Override // pixel.art.paint.color.by.number.draw.view.BasePopup
    protected void onRelease() {
    }

    public PlayOptionsPopup(Activity activity, View view, PageInfo pageInfo, boolean playWithoutReward) {
        super(activity, R.layout.play_options_popup, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.pageInfo = pageInfo;
        this.playWithoutReward = playWithoutReward;
        // thumbnail is read here after super returns, so this line needs initViews to have already
        // set it during the BasePopup constructor.
        BadgeImageLoader.load(pageInfo, this.activity, this.thumbnail);
    }

    @Override // pixel.art.paint.color.by.number.draw.view.BasePopup
    protected void initViews() {
        this.contentLayout = (LinearLayout) findView(R.id.content_layout);
        this.thumbnail = (ImageView) findView(R.id.popup_image);
        this.playOption = (RelativeLayout) findView(R.id.option_play);
        this.playOption.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The popup is closed before the painting screen starts, and the subscribed-try
                // flag in App is then cleared to false.
                PlayOptionsPopup.this.dismiss();
                ColorPaintActivity.startActivity(PlayOptionsPopup.this.pageInfo.imageUrl, PlayOptionsPopup.this.pageInfo.name, PlayOptionsPopup.this.pageInfo.isFromCache, PlayOptionsPopup.this.playWithoutReward);
                App.getInstance().setSubscribedTry(false);
            }
        });
        this.payOption = (RelativeLayout) findView(R.id.option_vip);
        this.payOption.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                PlayOptionsPopup.this.dismiss();
                // PayActivity is started from the application context rather than from the popup's
                // activity.
                ActivityNav.start(App.getAppContext(), PayActivity.class);
            }
        });
        // A tap on the content itself also closes the popup, as does the close button below.
        this.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                PlayOptionsPopup.this.dismiss();
            }
        });
        this.closeButton = (ImageView) findView(R.id.close_btn);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                PlayOptionsPopup.this.dismiss();
            }
        });
    }

    public void showWithAnimation() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new BitmapDrawable());
        setClippingEnabled(false);
        setFocusable(false);
        showAtLocation(this.parentView, Gravity.CENTER, 0, 0);
        // Alpha goes to 0 with zero duration, then up to 1 over 300 ms, so the content fades in on
        // each show.
        ViewCompat.animate(this.contentLayout).alpha(0.0f).setDuration(0L).start();
        ViewCompat.animate(this.contentLayout).alpha(1.0f).setDuration(300L).start();
    }
}
