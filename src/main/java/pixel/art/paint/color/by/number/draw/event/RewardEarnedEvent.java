package pixel.art.paint.color.by.number.draw.event;

/** Posted when the user has earned a rewarded ad's reward; adId is the id of that ad (AdCoordinator's current ad id). */
public class RewardEarnedEvent {
    public int adId;

    public RewardEarnedEvent(int adId) {
        this.adId = adId;
    }
}
