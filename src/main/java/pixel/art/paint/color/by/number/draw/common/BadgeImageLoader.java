package pixel.art.paint.color.by.number.draw.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import pixel.art.paint.color.by.number.draw.bean.PageInfo;

/** Loads picture thumbnails into views, and keeps a screen's window as the app shows it. */
public class BadgeImageLoader {

    /** Resumes the image loads of a screen coming back to the front. */
    public static void load(Activity activity) {
        Glide.with(activity).resumeRequests();
    }

    /** Shows the page's thumbnail (a local file path or a url) in view. */
    public static void load(PageInfo page, Activity activity, ImageView view) {
        if (page != null) {
            Glide.with(activity).load(page.thumbnailUrl).into(view);
        }
    }

    public static void load(PageInfo page, Fragment fragment, ImageView view) {
        if (page != null) {
            Glide.with(fragment).load(page.thumbnailUrl).into(view);
        }
    }

    /** Hides the navigation bar again after a dialog has been shown over the screen. */
    @SuppressWarnings("deprecation")
    public static void adjustWindow(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** dp to whole pixels on this device. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
