package pixel.art.paint.color.by.number.draw.bean;

/** One bundled picture: its name (svglocal/<name>.svg) and sale type (see PageInfo). */
public class LocalContentInfo {
    public String name;
    public int saleType;
}
