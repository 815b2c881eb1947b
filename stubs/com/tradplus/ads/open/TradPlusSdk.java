// Stand-in for the TradPlus ad SDK (com.tradplus.ads.open.TradPlusSdk): initialising succeeds at
// once and is reported on the main looper.
package com.tradplus.ads.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TradPlusSdk {
    private static TradPlusInitListener initListener;

    private TradPlusSdk() {
    }

    public static void setTradPlusInitListener(TradPlusInitListener listener) {
        initListener = listener;
    }

    public static void initSdk(Context context, String appId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (initListener != null) initListener.onInitSuccess();
            }
        });
    }

    public interface TradPlusInitListener {
        void onInitSuccess();
    }
}
