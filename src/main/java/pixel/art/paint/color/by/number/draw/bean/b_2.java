package pixel.art.paint.color.by.number.draw.bean;

import android.graphics.Path;

/** A shape as the result window draws it (an outline or a region): a its path, b its colour ("#RRGGBB"). */
public class b_2 {
    public Path a;
    public String b;
}
