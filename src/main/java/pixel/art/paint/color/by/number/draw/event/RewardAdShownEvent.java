package pixel.art.paint.color.by.number.draw.event;

/** Posted when a rewarded ad is shown. */
public class RewardAdShownEvent {
}
