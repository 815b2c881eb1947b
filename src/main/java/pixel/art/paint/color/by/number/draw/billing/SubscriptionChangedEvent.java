package pixel.art.paint.color.by.number.draw.billing;

/** Posted when the subscription flag may have changed. */
public class SubscriptionChangedEvent {
}
