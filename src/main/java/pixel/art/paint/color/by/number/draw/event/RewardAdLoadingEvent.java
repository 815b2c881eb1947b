package pixel.art.paint.color.by.number.draw.event;

/** Posted while a rewarded ad is loading. */
public class RewardAdLoadingEvent {
}
