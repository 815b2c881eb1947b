/*
 * Shows CatRepository's banner categories in a grid of Glide-loaded images, each showing its
 * bundled placeholder resource until the URL has loaded, and passes a tap to the item's own
 * action.
 */
package pixel.art.paint.color.by.number.draw.fragment;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import pixel.art.paint.color.by.number.draw.bean.BannerItem;
import pixel.art.paint.color.by.number.draw.data.CatRepository;

/**
 * The banner categories kept off the home carousel; a tap opens the category page.
 */
public class DiscoveryFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        showGrid(1, CatRepository.getInstance().bannerCats, new GridBinder<BannerItem>() {
            @Override
            public void bind(BannerItem item, ImageView image) {
                Glide.with(DiscoveryFragment.this).load(item.url).centerCrop().placeholder(item.imageRes).into(image);
            }

            @Override
            public void onClick(BannerItem item, View view) {
                // Each item carries its own action, so this grid does not need to know where a tap
                // leads.
                item.onClick.run();
            }
        });
    }
}
