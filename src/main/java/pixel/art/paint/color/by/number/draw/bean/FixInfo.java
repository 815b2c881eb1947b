package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;

/** type "1": clear the picture's files and saved work; "0": clear its saved work only. */
public class FixInfo implements Serializable {
    public String name;
    public String type;
}
