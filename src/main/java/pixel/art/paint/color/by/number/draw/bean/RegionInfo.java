package pixel.art.paint.color.by.number.draw.bean;

import android.graphics.Path;
import android.graphics.RectF;

/** One fillable region of a picture: id, colour ("#RRGGBB"), palette number, bounds and outline. */
public class RegionInfo {
    public int regionId;
    public String color;
    public int number;
    public RectF rectF;
    public Path path;
}
