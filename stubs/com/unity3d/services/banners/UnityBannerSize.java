// Stand-in for Unity Ads' UnityBannerSize (com.unity3d.services.banners): a banner size in dp; the
// stand-in keeps no measures, as nothing reads them.
package com.unity3d.services.banners;

public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {
    }
}
