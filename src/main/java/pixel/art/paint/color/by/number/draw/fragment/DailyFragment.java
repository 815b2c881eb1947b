/*
 * Shows CatRepository's daily pages in a grid, each loaded through BadgeImageLoader, and opens a
 * tapped picture for painting with no lock or payment check.
 */
package pixel.art.paint.color.by.number.draw.fragment;

import android.view.View;
import android.widget.ImageView;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.common.BadgeImageLoader;
import pixel.art.paint.color.by.number.draw.data.CatRepository;

/**
 * The daily pictures, newest first; a tap paints.
 */
public class DailyFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        // The list is read again on each resume, so changes in CatRepository appear when the user
        // returns.
        showGrid(2, CatRepository.getInstance().dailyPages, new GridBinder<PageInfo>() {
            @Override
            public void bind(PageInfo page, ImageView image) {
                BadgeImageLoader.load(page, DailyFragment.this, image);
            }

            @Override
            public void onClick(PageInfo page, View view) {
                // The picture is tagged app-wide before painting starts, as the category grid
                // does.
                App.getInstance().appTag = page.name;
                ColorPaintActivity.startActivity(page.imageUrl, page.name, page.isFromCache, false);
            }
        });
    }
}
