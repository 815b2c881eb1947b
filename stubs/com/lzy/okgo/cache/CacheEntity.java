// Stand-in for OkGo's CacheEntity (com.lzy.okgo.cache): one stored response of the cache.
package com.lzy.okgo.cache;

public class CacheEntity<T> {
    private final String key;
    private final long localExpire;
    private final T data;

    public CacheEntity(String key, long localExpire, T data) {
        this.key = key;
        this.localExpire = localExpire;
        this.data = data;
    }

    public String getKey() {
        return key;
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
