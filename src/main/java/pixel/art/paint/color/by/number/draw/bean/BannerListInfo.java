package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** The server's banner list, with the token sent back on the next request. */
public class BannerListInfo implements Serializable {
    public ArrayList<BannerInfo> content;
    public String token;
}
