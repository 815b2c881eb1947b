// Stand-in for Unity Ads' BannerErrorInfo (com.unity3d.services.banners).
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
