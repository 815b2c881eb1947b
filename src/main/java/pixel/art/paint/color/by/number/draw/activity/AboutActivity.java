/*
 * Shows the About screen: the app version, a subscriber badge, and three rows that open a web
 * page, the privacy policy page and an email draft through ActivityNav. The screen subscribes to
 * the default EventBus from onCreate until onDestroy. While registered, a SubscriptionChangedEvent
 * re-reads the subscription flag from App and updates the badge. The title bar itself is filled in
 * by BaseActivity using getTitleText.
 */
package pixel.art.paint.color.by.number.draw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.billing.SubscriptionChangedEvent;
import pixel.art.paint.color.by.number.draw.common.ActivityNav;
import pixel.art.paint.color.by.number.draw.common.Analytics;
import pixel.art.paint.color.by.number.draw.common.AppInfoHelper;
import pixel.art.paint.color.by.number.draw.common.BadgeImageLoader;

public class AboutActivity extends BaseActivity {
  private TextView mVersionView;
  private RelativeLayout mAbout1;
  private RelativeLayout mAbout2;
  private RelativeLayout mAbout3;
  private ImageView mVipView;

  private void initViews() {
    mVersionView = findViewById(R.id.version);
    mAbout1 = findViewById(R.id.about1);
    mAbout2 = findViewById(R.id.about2);
    mAbout3 = findViewById(R.id.about3);
    mVipView = findViewById(R.id.vip);
    // INVISIBLE rather than GONE keeps the badge's layout space, so the row does not shift when
    // the subscription state changes.
    mVipView.setVisibility(App.getInstance().isSubscribed() ? View.VISIBLE : View.INVISIBLE);
    mVersionView.setText(AppInfoHelper.getVersionName(this));

    mAbout1.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ActivityNav.openUrl(App.getAppContext(), "http://app.example/");
      }
    });
    mAbout2.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ActivityNav.openUrl(App.getAppContext(), "http://app.example/privacypolicy.html");
      }
    });
    mAbout3.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ActivityNav.sendEmail(App.getAppContext(), "contact@server.example");
      }
    });
  }

  /**
   * BaseActivity reads this in onPostCreate to fill the title bar and enable the back button; a
   * non-empty string is required for that to happen.
   */
  @Override public String getTitleText() {
    return App.getAppContext().getResources().getString(R.string.about);
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration here pairs with unregister in onDestroy, so onMessageEvent can reach this
    // activity only while it exists.
    EventBus.getDefault().register(this);
    setContentView(R.layout.activity_about);
    initViews();
    Analytics.logScreen(this, "about", "AboutActivity");
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override protected void onResume() {
    super.onResume();
    // Runs on every resume, so the badge image is reloaded each time the screen comes back to the
    // foreground.
    BadgeImageLoader.load(this);
  }

  /**
   * Delivered on the main thread because it touches a view; it re-reads App.isSubscribed rather
   * than trusting the event, which carries no state of its own.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onMessageEvent(SubscriptionChangedEvent event) {
    mVipView.setVisibility(App.getInstance().isSubscribed() ? View.VISIBLE : View.INVISIBLE);
  }
}
