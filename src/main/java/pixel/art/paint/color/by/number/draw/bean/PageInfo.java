package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;

/**
 * One picture of the list. Gson fills it from the server's page list (the JSON keys are the field
 * names); the bundled list is turned into it by HomeActivity. saleType: 1 unlocked by a rewarded
 * ad, 2 for subscribers only, anything else free.
 */
public class PageInfo implements Serializable {
    public String id;
    public String name;
    public int sequence;
    public PageCat pageCat;
    public int saleType;
    public String imageUrl;
    public String thumbnailUrl;
    public boolean isFromCache;
    /** Day and month a daily picture is shown under. */
    public String mDay;
    public String mMonth;
}
