package pixel.art.paint.color.by.number.draw.g;

/** Posted while a rewarded ad is loading. */
public class k {
}
