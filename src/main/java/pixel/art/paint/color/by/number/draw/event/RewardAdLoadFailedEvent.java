package pixel.art.paint.color.by.number.draw.event;

/** Posted when a rewarded ad failed to load. */
public class RewardAdLoadFailedEvent {
}
