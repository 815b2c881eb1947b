/*
 * Common parent for the app's activities, wiring a shared title bar made of a back arrow and a
 * title text. The title is taken from getTitleText, which subclasses override. The wiring is done
 * in onPostCreate, after the subclass's onCreate has set its layout. goneSystemUi is called on
 * each resume and is empty here, so subclasses can override it.
 */
package pixel.art.paint.color.by.number.draw.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import pixel.art.paint.color.by.number.draw.R;

public class BaseActivity extends AppCompatActivity {
  private TextView mTitleTextView;
  private ImageView mBackView;

  /**
   * Both views must exist in the current layout; layouts without the title bar skip setup
   * silently.
   */
  private void initTitleViews() {
    mBackView = findViewById(R.id.back);
    mTitleTextView = findViewById(R.id.title);
    if (mTitleTextView == null || mBackView == null) {
      return;
    }
    // An empty title also leaves the back arrow without a click listener, so it will not finish
    // the screen.
    if (TextUtils.isEmpty(getTitleText())) {
      return;
    }
    mTitleTextView.setText(getTitleText());
    mBackView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override protected void onPause() {
    super.onPause();
  }

  /**
   * onPostCreate runs after the subclass's onCreate has called setContentView, which is why the
   * findViewById calls in initTitleViews can find the title views.
   */
  @Override protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    initTitleViews();
  }

  @Override protected void onResume() {
    super.onResume();
    goneSystemUi();
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }

  /**
   * Default of "" means subclasses that don't override get no title text and no back handling.
   */
  public String getTitleText() {
    return "";
  }

  public void goneSystemUi() {
  }
}
