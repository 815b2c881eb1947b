package pixel.art.paint.color.by.number.draw.g;

/** Asks the paint screen to show its tips countdown offer. */
public class a_2 {
}
