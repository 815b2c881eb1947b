package pixel.art.paint.color.by.number.draw.bean;

import java.util.List;

/** What the result window draws: the picture, its scale, its outlines and its filled regions. */
public class ImageResultInfo {
    public String name;
    public String imageUrl;
    public boolean isFromCache;
    public float mScale;
    public List<PathInfo> mLineList;
    public List<PathInfo> mRegionList;
}
