package pixel.art.paint.color.by.number.draw.bean;

import android.graphics.Path;

import java.util.List;

/** What the result window draws: the picture, its scale, outlines and filled regions. */
public class ImageResultInfo {
    public String name;
    public String imageUrl;
    public boolean isFromCache;
    public float mScale;
    public List<Path> mLineList;
    public List<b_2> mRegionList;
}
