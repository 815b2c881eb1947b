// Stand-in for OkGo's base Request (com.lzy.okgo.request.base): the settings of one call and the
// code that runs it on OkHttp (OkGo.getInstance().getOkHttpClient()), reads and fills the cache, and
// delivers the callbacks on the main looper.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    private final String url;
    private Object tag;
    private String cacheKey;
    private CacheMode cacheMode;
    private final long cacheTime;
    private final int retryCount;
    private final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
        OkGo go = OkGo.getInstance();
        this.cacheMode = go.getCacheMode();
        this.cacheTime = go.getCacheTime();
        this.retryCount = go.getRetryCount();
    }

    public abstract okhttp3.Request generateRequest();

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R cacheKey(String key) {
        this.cacheKey = key;
        return (R) this;
    }

    public R cacheMode(CacheMode mode) {
        this.cacheMode = mode;
        return (R) this;
    }

    /** Adds a parameter; isReplace (default true, also when null or empty) drops earlier values of key. */
    public R params(String key, String value, boolean... isReplace) {
        if (key == null || value == null) return (R) this;
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        List<String> values = params.get(key);
        if (values == null || replace) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        values.add(value);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    /** The cache key given, else the URL with its parameters. */
    public String getCacheKey() {
        if (cacheKey != null) return cacheKey;
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            for (String v : e.getValue()) sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(v);
        }
        return sb.toString();
    }

    public LinkedHashMap<String, List<String>> getParams() {
        return params;
    }

    /** Runs the call off the main thread (on the client's dispatcher executor) and reports to callback. */
    public void execute(final AbsCallback<T> callback) {
        final OkGo go = OkGo.getInstance();
        final OkHttpClient client = go.getOkHttpClient();
        final okhttp3.Request request = generateRequest();
        final Call call = client.newCall(request);
        go.addCall(tag, call);
        final Handler main = go.getDelivery();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onStart(this);
        } else {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart(Request.this);
                }
            });
        }
        client.dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runCall(call, request, callback, main);
                } finally {
                    go.removeCall(tag, call);
                }
            }
        });
    }

    private void runCall(Call call, okhttp3.Request request, final AbsCallback<T> callback, Handler main) {
        final String key = getCacheKey();
        if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
            CacheEntity<byte[]> cached = CacheManager.getInstance().getRaw(key);
            if (cached != null && !cached.isExpire(cacheTime, System.currentTimeMillis())) {
                okhttp3.Response raw = new okhttp3.Response.Builder().request(request)
                        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(cached.getData(), (MediaType) null)).build();
                try {
                    T data = callback.convertResponse(raw);
                    deliver(call, main, callback, Response.success(true, data, raw), true);
                } catch (Throwable t) {
                    // an unreadable cache entry is dropped; the network answer follows
                    CacheManager.getInstance().remove(key);
                }
            }
        }

        okhttp3.Response raw = null;
        Call current = call;
        IOException failure = null;
        for (int attempt = 0; ; attempt++) {
            try {
                raw = current.execute();
                break;
            } catch (IOException e) {
                if (call.isCanceled() || current.isCanceled() || attempt >= retryCount) {
                    failure = e;
                    break;
                }
                OkGo.getInstance().removeCall(tag, current);
                current = current.clone();
                OkGo.getInstance().addCall(tag, current);
            }
        }
        if (current != call) OkGo.getInstance().removeCall(tag, current);
        if (call.isCanceled() || current.isCanceled()) {
            if (raw != null) raw.close();
            return;
        }

        Response<T> result;
        if (raw == null) {
            result = Response.error(null, failure);
        } else if (!raw.isSuccessful()) {
            result = Response.error(raw, new IOException("HTTP " + raw.code() + " " + raw.message()));
            raw.close();
        } else {
            try {
                okhttp3.Response toConvert = raw;
                if (cacheMode != CacheMode.NO_CACHE && raw.body() != null) {
                    byte[] bytes = raw.body().bytes();
                    CacheManager.getInstance().put(key, bytes);
                    toConvert = raw.newBuilder().body(ResponseBody.create(bytes, raw.body().contentType())).build();
                }
                T data = callback.convertResponse(toConvert);
                result = Response.success(false, data, raw);
            } catch (Throwable t) {
                result = Response.error(raw, t);
            } finally {
                raw.close();
            }
        }
        deliver(current, main, callback, result, false);
        final Call last = current;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!last.isCanceled()) callback.onFinish();
            }
        });
    }

    private void deliver(final Call call, Handler main, final AbsCallback<T> callback, final Response<T> response, final boolean fromCache) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) return;
                if (fromCache) {
                    callback.onCacheSuccess(response);
                } else if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
