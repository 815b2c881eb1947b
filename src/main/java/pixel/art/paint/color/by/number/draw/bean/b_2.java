package pixel.art.paint.color.by.number.draw.bean;

import android.graphics.Path;

/** A region as the result window draws it: a its outline, b its colour ("#RRGGBB"). */
public class b_2 {
    public Path a;
    public String b;
}
