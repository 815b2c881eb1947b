package pixel.art.paint.color.by.number.draw.g;

/** Posted when a rewarded ad is closed; a is the id of that ad (AdCoordinator's current ad id). */
public class h {
    public int a;

    public h(int a) {
        this.a = a;
    }
}
