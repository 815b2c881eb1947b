/*
 * Gates a locked picture behind a rewarded ad or a subscription, with a four-second countdown that
 * plays the ad by itself when one is ready. The constructor loads the preview, builds the
 * countdown only for non-subscribers with a ready rewarded interstitial, chooses the visible
 * option panel, wires the buttons and then starts the timer. Each unlock path checks
 * CatRepository: an unlocked page opens ColorPaintActivity directly, otherwise rewardMode is set
 * to 0 and an ad is requested. countdownTimer is shared state, cancelled by the countdown text,
 * options link, VIP and close handlers and by onRelease.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.ad.AdCoordinator;
import pixel.art.paint.color.by.number.draw.ad.admob.RewardedInterstitialManager;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.common.ActivityNav;
import pixel.art.paint.color.by.number.draw.common.Analytics;
import pixel.art.paint.color.by.number.draw.common.BadgeImageLoader;
import pixel.art.paint.color.by.number.draw.common.ToastUtil;
import pixel.art.paint.color.by.number.draw.data.CatRepository;

public class UnlockCountdownPopup extends BasePopup {
    private LinearLayout bannerLayout;
    private ImageView closeButton;
    private LinearLayout contentLayout;
    /**
     * Stays null for subscribers and when no ad is ready, so the click handlers and onRelease
     * check it for null. Its null initializer runs after super returns, which is harmless only
     * because initViews never assigns it.
     */
    private CountDownTimer countdownTimer = null;
    private TextView countdownText;
    private PageInfo page;
    private ImageView previewImage;
    /**
     * Shown in place of unlockOption when a rewarded ad is ready at construction.
     */
    private LinearLayout rewardPanel;
    private TextView showOptionsLink;
    private RelativeLayout unlockOption;
    private RelativeLayout vipOption;

    @Override // pixel.art.paint.color.by.number.draw.view.BasePopup
    protected void onInitComplete() {
    }

    @Override // pixel.art.paint.color.by.number.draw.view.BasePopup
    protected void onRelease() {
        // Dismissed by back too: the countdown must not go on to the ad.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
    }

    public UnlockCountdownPopup(Activity activity, View view, PageInfo page) {
        super(activity, R.layout.unlock_countdown_popup, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.page = page;
        // previewImage, like every other view used below, must already have been set by initViews
        // during the BasePopup constructor.
        BadgeImageLoader.load(page, this.activity, this.previewImage);
        this.countdownTimer = null;
        if (!App.getInstance().isSubscribed() && RewardedInterstitialManager.getInstance(this.activity).isReady()) {
            // 4000 ms in total with a tick each second. onTick shows the seconds left, and
            // onFinish runs the unlock flow by itself.
            this.countdownTimer = new CountDownTimer(4000L, 1000L) {
                @Override // android.os.CountDownTimer
                public void onFinish() {
                    try {
                        try {
                            // The page may have been unlocked meanwhile. In that case the picture
                            // opens at once, with appTag set to its name and the reward flag
                            // false.
                            if (CatRepository.isUnlocked(UnlockCountdownPopup.this.page.name)) {
                                App.getInstance().appTag = UnlockCountdownPopup.this.page.name;
                                ColorPaintActivity.startActivity(UnlockCountdownPopup.this.page.imageUrl, UnlockCountdownPopup.this.page.name, UnlockCountdownPopup.this.page.isFromCache, false);
                            } else {
                                App.getInstance().rewardMode = 0;
                                // Readiness is checked again because four seconds have passed. If
                                // the ad is no longer ready, nothing is shown but the popup still
                                // closes.
                                if (RewardedInterstitialManager.getInstance(UnlockCountdownPopup.this.activity).isReady()) {
                                    RewardedInterstitialManager.getInstance(UnlockCountdownPopup.this.activity).showAd();
                                    Analytics.logEvent(App.getAppContext(), "reward_unlock_play");
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            // Runs whether or not the branch threw, so the popup always closes
                            // when the countdown ends. The outer catch prints anything dismiss
                            // itself throws.
                            UnlockCountdownPopup.this.dismiss();
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }

                @Override // android.os.CountDownTimer
                public void onTick(long millisUntilFinished) {
                    try {
                        // Integer division floors, so +1 rounds the remaining time up: 3990 ms
                        // gives 3+1 = 4 and 990 ms gives 0+1 = 1, so the text never reads 0.
                        long val = (millisUntilFinished / 1000) + 1;
                        UnlockCountdownPopup.this.countdownText.setText(App.getContext().getResources().getString(R.string.unlock_countdown, String.valueOf(val)));
                    } catch (Throwable ignored) {
                        ignored.printStackTrace();
                    }
                }
            };
        }
        // Tapping the countdown skips the wait. The timer is cancelled first so onFinish cannot
        // repeat the flow, then the same unlock-or-ad steps run and the popup closes.
        this.countdownText.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                try {
                    if (UnlockCountdownPopup.this.countdownTimer != null) {
                        UnlockCountdownPopup.this.countdownTimer.cancel();
                    }
                } catch (Exception e) {
                }
                try {
                    if (CatRepository.isUnlocked(UnlockCountdownPopup.this.page.name)) {
                        App.getInstance().appTag = UnlockCountdownPopup.this.page.name;
                        ColorPaintActivity.startActivity(UnlockCountdownPopup.this.page.imageUrl, UnlockCountdownPopup.this.page.name, UnlockCountdownPopup.this.page.isFromCache, false);
                    } else {
                        App.getInstance().rewardMode = 0;
                        if (RewardedInterstitialManager.getInstance(UnlockCountdownPopup.this.activity).isReady()) {
                            RewardedInterstitialManager.getInstance(UnlockCountdownPopup.this.activity).showAd();
                            Analytics.logEvent(App.getAppContext(), "reward_unlock_play");
                        }
                    }
                } catch (Exception e2) {
                } finally {
                    UnlockCountdownPopup.this.dismiss();
                }
            }
        });
        // With a ready ad, only the reward panel shows.
        // Without one, the panel is hidden and the unlock option keeps its layout visibility.
        // Subscribers keep the layout defaults for both.
        if (!App.getInstance().isSubscribed()) {
            if (RewardedInterstitialManager.getInstance(this.activity).isReady()) {
                this.unlockOption.setVisibility(View.GONE);
                this.rewardPanel.setVisibility(View.VISIBLE);
            } else {
                this.rewardPanel.setVisibility(View.GONE);
            }
        }
        // Cancels the countdown and swaps the reward panel for unlockOption without dismissing,
        // leaving the user to choose from the full options.
        this.showOptionsLink.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                try {
                    if (UnlockCountdownPopup.this.countdownTimer != null) {
                        UnlockCountdownPopup.this.countdownTimer.cancel();
                    }
                } catch (Exception e) {
                }
                try {
                    UnlockCountdownPopup.this.unlockOption.setVisibility(View.VISIBLE);
                    UnlockCountdownPopup.this.rewardPanel.setVisibility(View.GONE);
                } catch (Exception e2) {
                }
            }
        });
        // Runs the same page check as the countdown, but hands a locked page to
        // AdCoordinator.showAppOpenOrRewarded instead of checking readiness itself. The popup
        // closes in finally either way.
        this.unlockOption.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                try {
                    if (CatRepository.isUnlocked(UnlockCountdownPopup.this.page.name)) {
                        App.getInstance().appTag = UnlockCountdownPopup.this.page.name;
                        ColorPaintActivity.startActivity(UnlockCountdownPopup.this.page.imageUrl, UnlockCountdownPopup.this.page.name, UnlockCountdownPopup.this.page.isFromCache, false);
                    } else {
                        App.getInstance().rewardMode = 0;
                        AdCoordinator.getInstance().showAppOpenOrRewarded(UnlockCountdownPopup.this.activity);
                        Analytics.logEvent(App.getAppContext(), "reward_unlock_play");
                    }
                } catch (Exception e) {
                } finally {
                    UnlockCountdownPopup.this.dismiss();
                }
            }
        });
        this.vipOption.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                // The outer try exists so that dismiss in finally runs after both inner blocks,
                // whose exceptions are swallowed.
                try {
                    try {
                        if (UnlockCountdownPopup.this.countdownTimer != null) {
                            UnlockCountdownPopup.this.countdownTimer.cancel();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // Non-subscribers go to PayActivity with the event logged. Subscribers
                        // only see the already-VIP toast, with 1500 passed as its duration.
                        if (!App.getInstance().isSubscribed()) {
                            ActivityNav.start(App.getAppContext(), PayActivity.class);
                            Analytics.logEvent(App.getAppContext(), "reward_unlock_vip");
                        } else {
                            ToastUtil.getInstance().show(App.getAppContext(), App.getAppContext().getResources().getString(R.string.already_vip), 1500);
                        }
                    } catch (Exception e2) {
                    }
                } finally {
                    UnlockCountdownPopup.this.dismiss();
                }
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                // Close cancels the countdown before dismissing, so the timer cannot show an ad
                // after the popup is gone.
                try {
                    if (UnlockCountdownPopup.this.countdownTimer != null) {
                        UnlockCountdownPopup.this.countdownTimer.cancel();
                    }
                } catch (Exception e) {
                }
                UnlockCountdownPopup.this.dismiss();
            }
        });
        try {
            // Starts the countdown only under the same condition that built it. A Throwable from
            // start is printed, and the popup is still created.
            if (!App.getInstance().isSubscribed() && RewardedInterstitialManager.getInstance(this.activity).isReady()) {
                this.countdownTimer.start();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only looks views up. The constructor, not this method, attaches every listener and sets
     * visibility once these fields exist.
     */
    @Override // pixel.art.paint.color.by.number.draw.view.BasePopup
    protected void initViews() {
        this.contentLayout = (LinearLayout) findView(R.id.content_layout);
        this.bannerLayout = (LinearLayout) findView(R.id.ads_parent_layout);
        this.previewImage = (ImageView) findView(R.id.popup_image);
        this.unlockOption = (RelativeLayout) findView(R.id.popup_bg);
        this.vipOption = (RelativeLayout) findView(R.id.reward_vip_option);
        this.rewardPanel = (LinearLayout) findView(R.id.reward_panel);
        this.showOptionsLink = (TextView) findView(R.id.show_options_link);
        this.countdownText = (TextView) findView(R.id.reward_countdown_text);
        this.closeButton = (ImageView) findView(R.id.close_btn);
    }

    public void showWithAnimation() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new BitmapDrawable());
        setClippingEnabled(false);
        setFocusable(true);
        showAtLocation(this.parentView, Gravity.CENTER, 0, 0);
        // Alpha goes to 0 instantly, then to 1 over 300 ms, fading the content in.
        ViewCompat.animate(this.contentLayout).alpha(0.0f).setDuration(0L).start();
        ViewCompat.animate(this.contentLayout).alpha(1.0f).setDuration(300L).start();
    }
}
