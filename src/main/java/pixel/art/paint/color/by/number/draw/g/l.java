package pixel.art.paint.color.by.number.draw.g;

/** Posted when a rewarded ad is shown. */
public class l {
}
