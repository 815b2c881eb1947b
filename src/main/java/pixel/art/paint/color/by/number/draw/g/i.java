package pixel.art.paint.color.by.number.draw.g;

/** Posted when a rewarded ad has loaded. */
public class i {
}
