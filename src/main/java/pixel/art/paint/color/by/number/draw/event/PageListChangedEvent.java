package pixel.art.paint.color.by.number.draw.event;

/** Posted when the local or online page list has changed. */
public class PageListChangedEvent {
}
