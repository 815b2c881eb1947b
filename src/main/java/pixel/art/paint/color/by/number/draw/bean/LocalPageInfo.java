package pixel.art.paint.color.by.number.draw.bean;

import java.util.ArrayList;

/** One category of the bundled picture list (assets/local_data.json is an array of these). */
public class LocalPageInfo {
    public ArrayList<LocalContentInfo> localContentInfo;
    public int sequence;
    public int catId;
    public String name;
}
