package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;

/** The category a picture belongs to. */
public class PageCat implements Serializable {
    public int catId;
    public String catName;
}
