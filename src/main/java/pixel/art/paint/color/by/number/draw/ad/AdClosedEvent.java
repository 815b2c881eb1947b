package pixel.art.paint.color.by.number.draw.ad;

/** Posted when a full-screen app-open ad is closed. */
public class AdClosedEvent {
}
