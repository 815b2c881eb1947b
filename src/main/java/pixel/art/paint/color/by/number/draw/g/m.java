package pixel.art.paint.color.by.number.draw.g;

/** Posted when the user has earned a rewarded ad's reward; a is the id of that ad (AdCoordinator's current ad id). */
public class m {
    public int a;

    public m(int a) {
        this.a = a;
    }
}
