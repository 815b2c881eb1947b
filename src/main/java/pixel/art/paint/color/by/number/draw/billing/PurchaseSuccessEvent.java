package pixel.art.paint.color.by.number.draw.billing;

/** Posted when a purchase has gone through. */
public class PurchaseSuccessEvent {
}
