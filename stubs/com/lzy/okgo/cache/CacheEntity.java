// Stand-in for OkGo's CacheEntity (com.lzy.okgo.cache): one stored response of the cache.
package com.lzy.okgo.cache;

public class CacheEntity<T> {
    private final long localExpire;
    private final T data;

    public CacheEntity(long localExpire, T data) {
        this.localExpire = localExpire;
        this.data = data;
    }

    /** When the entry was stored (ms since the epoch). */
    public long getLocalExpire() {
        return localExpire;
    }

    public T getData() {
        return data;
    }

    /** cacheTime < 0 means the entry never expires. */
    public boolean isExpire(long cacheTime, long now) {
        return cacheTime >= 0 && now - localExpire > cacheTime;
    }
}
