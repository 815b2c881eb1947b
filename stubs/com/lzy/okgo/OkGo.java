// Stand-in for OkGo (com.lzy.okgo.OkGo), the HTTP helper library, which no registry serves here.
// Written from the app's callers: a small request layer that hands every call to OkHttp.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/** Holds the shared OkHttpClient and defaults; starts requests and cancels them by tag. */
public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private volatile OkHttpClient okHttpClient;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1L;
    private int retryCount = 3;
    private Handler delivery;
    private final Map<Object, List<Call>> callsByTag = new HashMap<>();

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public OkGo init(Application app) {
        this.context = app;
        return this;
    }

    public Application getContext() {
        return context;
    }

    /** Every request goes through this client, so a test may swap in one with its own interceptors. */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (this) {
                if (okHttpClient == null) okHttpClient = new OkHttpClient();
            }
        }
        return okHttpClient;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        this.okHttpClient = client;
        return this;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public OkGo setCacheMode(CacheMode mode) {
        this.cacheMode = mode;
        return this;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    /** Milliseconds a cached body stays valid; -1 keeps it for ever. */
    public OkGo setCacheTime(long time) {
        this.cacheTime = time;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public OkGo setRetryCount(int count) {
        this.retryCount = Math.max(0, count);
        return this;
    }

    /** Handler of the main looper: every callback is delivered through it. */
    public synchronized Handler getDelivery() {
        if (delivery == null) delivery = new Handler(Looper.getMainLooper());
        return delivery;
    }

    /** Cancels every running request started with this tag; they deliver no further callbacks. */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        List<Call> calls;
        synchronized (callsByTag) {
            calls = callsByTag.remove(tag);
        }
        if (calls == null) return;
        for (Call call : calls) call.cancel();
    }

    public void addCall(Object tag, Call call) {
        if (tag == null) return;
        synchronized (callsByTag) {
            List<Call> calls = callsByTag.get(tag);
            if (calls == null) {
                calls = new ArrayList<>();
                callsByTag.put(tag, calls);
            }
            calls.add(call);
        }
    }

    public void removeCall(Object tag, Call call) {
        if (tag == null) return;
        synchronized (callsByTag) {
            List<Call> calls = callsByTag.get(tag);
            if (calls == null) return;
            calls.remove(call);
            if (calls.isEmpty()) callsByTag.remove(tag);
        }
    }
}
