package pixel.art.paint.color.by.number.draw.bean;

import java.util.List;

/** One palette colour ("#RRGGBB") with its regions and how many of them are filled. */
public class ColorInfo {
    public String color;
    public List<RegionInfo> regions;
    public int totalCount;
    public int finishedCount;
}
