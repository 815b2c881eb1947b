package pixel.art.paint.color.by.number.draw.event;

/** Asks the paint screen to refresh its tips count. */
public class RefreshTipsEvent {
}
