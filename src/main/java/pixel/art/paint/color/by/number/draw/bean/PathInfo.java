package pixel.art.paint.color.by.number.draw.bean;

import android.graphics.Path;

/** A shape as the result window draws it (an outline or a region): its path and its colour ("#RRGGBB"). */
public class PathInfo {
    public Path path;
    public String color;
}
