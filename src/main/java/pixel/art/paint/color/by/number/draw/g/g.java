package pixel.art.paint.color.by.number.draw.g;

/** Posted when the tips count has changed. */
public class g {
}
