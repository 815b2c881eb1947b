package pixel.art.paint.color.by.number.draw.event;

/** Asks the paint screen to show its tips countdown offer. */
public class ShowTipsCountdownEvent {
}
