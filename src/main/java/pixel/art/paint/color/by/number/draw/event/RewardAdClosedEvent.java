package pixel.art.paint.color.by.number.draw.event;

/** Posted when a rewarded ad is closed; adId is the id of that ad (AdCoordinator's current ad id). */
public class RewardAdClosedEvent {
    public int adId;

    public RewardAdClosedEvent(int adId) {
        this.adId = adId;
    }
}
