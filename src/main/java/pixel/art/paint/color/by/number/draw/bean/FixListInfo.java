package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** The server's list of pictures whose kept files must be cleared. */
public class FixListInfo implements Serializable {
    public ArrayList<FixInfo> content;
}
