package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;

/**
 * One server banner. type "0" names a picture (name); any other type is a category whose
 * pictures are the banners of that type; url is the banner image, suburl the category page's
 * header image.
 */
public class BannerInfo implements Serializable {
    public String type;
    public String name;
    public String url;
    public String suburl;
}
