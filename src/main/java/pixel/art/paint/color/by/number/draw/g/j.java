package pixel.art.paint.color.by.number.draw.g;

/** Posted when a rewarded ad failed to load. */
public class j {
}
