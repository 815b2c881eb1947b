package pixel.art.paint.color.by.number.draw.event;

/** Posted when a picture fails to load: the paint screen shows its failure layout and clears the picture's files. */
public class ImageLoadFailedEvent {
}
