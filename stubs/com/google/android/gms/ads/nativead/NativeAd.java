// Stand-in for AdMob's NativeAd (com.google.android.gms.ads.nativead), the native ad type; nothing
// here loads one, it can only be destroyed.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();
}
