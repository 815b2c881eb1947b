/*
 * Shows a banner-driven category screen. It loads the banner image of the banner held by App.
 * Below the image is a ViewPager with a single ColorCatListFragment page. If the banner is
 * missing, has no categories in CatRepository, or setup throws, the activity finishes. The file
 * also carries EasyPermissions wiring for storage read/write permission: system results are
 * forwarded to EasyPermissions, which calls back into this activity's granted/denied handlers.
 */
package pixel.art.paint.color.by.number.draw.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.data.CatRepository;
import pixel.art.paint.color.by.number.draw.fragment.ColorCatListFragment;
import pixel.art.paint.color.by.number.draw.common.Analytics;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class CatActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
  private static final int REQUEST_CODE_FILE_PERMISSIONS = 1;
  private ViewPager mViewPager;
  private RelativeLayout bannerView;
  private ImageView mImageBanner;
  /**
   * Backing list for CatPagerAdapter; the adapter reads its size and items directly, so pages must
   * be added before setAdapter.
   */
  private ArrayList<ColorCatListFragment> mData = new ArrayList<>();
  private CatPagerAdapter mAdapter;

  private void initViews() {
    try {
      // The repository lookup is done twice, once for null and once for empty, and both use the
      // banner's type.
      if (App.getInstance().banner == null
          || CatRepository.getInstance().getCatsByType(App.getInstance().banner.type) == null
          || CatRepository.getInstance().getCatsByType(App.getInstance().banner.type).isEmpty()) {
        finish();
      }

      mImageBanner = findViewById(R.id.img_banner);
      mViewPager = findViewById(R.id.view_pager);
      // Prefers the banner's suburl image and falls back to url when suburl is null or empty;
      // Glide shows the default banner drawable until loading finishes.
      String url = App.getInstance().banner.suburl;
      if (TextUtils.isEmpty(url)) url = App.getInstance().banner.url;
      Glide.with(this).load(url).centerCrop()
          .placeholder(R.drawable.default_banner)
          .into(mImageBanner);

      // The single page is created with category type -1 in its arguments under "key_cat_type";
      // the fragment is what reads that value.
      ColorCatListFragment f = new ColorCatListFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("key_cat_type", -1);
      f.setArguments(bundle);
      mData.add(f);
      // With this behavior only the visible fragment is moved to RESUMED; others stop at STARTED.
      mAdapter = new CatPagerAdapter(getSupportFragmentManager(),
          FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
      mViewPager.setAdapter(mAdapter);
      mViewPager.setOffscreenPageLimit(1);
    } catch (Exception e) {
      finish();
    }
  }

  /**
   * Serves fragments straight from mData by position; getCount follows the list size, currently
   * one page.
   */
  private class CatPagerAdapter extends FragmentStatePagerAdapter {
    public CatPagerAdapter(@NonNull FragmentManager fm, int behavior) {
      super(fm, behavior);
    }

    @NonNull @Override public Fragment getItem(int position) {
      return mData.get(position);
    }

    @Override public int getCount() {
      return mData.size();
    }

    @Nullable @Override public CharSequence getPageTitle(int position) {
      // Empty titles, since the pager shows no tab strip text.
      return "";
    }
  }


  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_banner_cat);
    initViews();
    Analytics.logScreen(this, "bannercat", "CatActivity");
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
    // onPermissionsDenied and runs any @AfterPermissionGranted method for this code.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
  }

  @Override public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
    // This will display a dialog directing them to enable the permission in app settings.
    if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
      new AppSettingsDialog.Builder(this).build().show();
    }
  }

  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * When the request with code 1 is fully granted, EasyPermissions invokes this method again; the
   * hasPermissions check then passes and nothing is requested twice.
   */
  @AfterPermissionGranted(REQUEST_CODE_FILE_PERMISSIONS)
  public void requestCodeFilePermissions() {
    String[] perms = { android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
    if (!EasyPermissions.hasPermissions(this, perms)) {
      EasyPermissions.requestPermissions(this, "permission", REQUEST_CODE_FILE_PERMISSIONS,
          perms);
    }
  }

  public void destroyBannerAd() {
  }

  public void initBannerAd() {
  }
}
