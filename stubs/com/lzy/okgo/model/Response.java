// Stand-in for OkGo's Response (com.lzy.okgo.model): the converted body or the error of one call.
package com.lzy.okgo.model;

public class Response<T> {
    private T body;
    private Throwable throwable;
    private boolean fromCache;
    private okhttp3.Response rawResponse;

    public static <T> Response<T> success(boolean fromCache, T body, okhttp3.Response raw) {
        Response<T> r = new Response<>();
        r.fromCache = fromCache;
        r.body = body;
        r.rawResponse = raw;
        return r;
    }

    /** A failed network call (never from the cache); raw is null when no response arrived. */
    public static <T> Response<T> error(okhttp3.Response raw, Throwable t) {
        Response<T> r = new Response<>();
        r.rawResponse = raw;
        r.throwable = t;
        return r;
    }

    public T body() {
        return body;
    }

    /** The HTTP status, -1 when no response arrived. */
    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    /** The HTTP status message, or null when no response arrived. */
    public String message() {
        return rawResponse == null ? null : rawResponse.message();
    }

    public boolean isSuccessful() {
        return throwable == null;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public Throwable getException() {
        return throwable;
    }
}
