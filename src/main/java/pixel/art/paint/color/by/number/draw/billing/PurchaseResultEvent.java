package pixel.art.paint.color.by.number.draw.billing;

/**
 * The outcome of a billing query. type 3: a restore of purchases (status 1 subscribed, 0 none);
 * type 5: the purchase history holds nothing.
 */
public class PurchaseResultEvent {
    public int type;
    public int status;

    public PurchaseResultEvent(int type, int status) {
        this.type = type;
        this.status = status;
    }
}
