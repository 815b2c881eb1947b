package pixel.art.paint.color.by.number.draw.event;

/** Posted when a rewarded ad has loaded. */
public class RewardAdLoadedEvent {
}
