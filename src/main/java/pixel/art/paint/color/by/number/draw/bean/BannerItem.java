package pixel.art.paint.color.by.number.draw.bean;

/** One item of the home carousel: image url, placeholder resource, picture name and its click. */
public class BannerItem {
    public String url;
    public String name;
    public int imageRes;
    public Runnable onClick;
}
