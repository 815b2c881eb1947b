/*
 * On every resume, collects the type 0 pages that ImageFixHelper reports as having saved work and
 * shows them in a grid. Each cell loads "<name>_work.png" from the image folder instead of the
 * page's own image. A tap tags the page app-wide and reopens it for painting.
 */
package pixel.art.paint.color.by.number.draw.fragment;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.common.StoragePaths;
import pixel.art.paint.color.by.number.draw.data.CatRepository;
import pixel.art.paint.color.by.number.draw.data.ImageFixHelper;

/**
 * The pictures with saved painting progress, shown with their progress thumbnail; a tap
 * continues painting.
 */
public class MyWorkFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<PageInfo> works = new ArrayList<>();
        // Only pages in the type 0 list are checked, so saved work on pictures outside that list
        // does not appear.
        ArrayList<PageInfo> pages = CatRepository.getInstance().getCatPages(0);
        for (PageInfo page : pages) {
            if (ImageFixHelper.hasSavedWork(page.name)) works.add(page);
        }
        showGrid(2, works, new GridBinder<PageInfo>() {
            @Override
            public void bind(PageInfo page, ImageView image) {
                Glide.with(MyWorkFragment.this).load(new File(StoragePaths.getImageDir(), page.name + "_work.png")).into(image);
            }

            @Override
            public void onClick(PageInfo page, View view) {
                App.getInstance().appTag = page.name;
                ColorPaintActivity.startActivity(page.imageUrl, page.name, page.isFromCache, false);
            }
        });
    }
}
