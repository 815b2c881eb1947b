package pixel.art.paint.color.by.number.draw.g;

/** Asks the paint screen to refresh its tips count. */
public class g {
}
