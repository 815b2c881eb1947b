package pixel.art.paint.color.by.number.draw.event;

/** Posted when the page list is fetched anew, so the home carousel rebuilds its server banners. */
public class BannerRefreshEvent {
}
