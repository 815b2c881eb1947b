// Stand-in for OkGo's CacheMode (com.lzy.okgo.cache): the cache policies the app uses.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Network only; nothing is read from or written to the cache. */
    NO_CACHE,
    /** A stored body is delivered first (onCacheSuccess), then the network result, which is stored. */
    FIRST_CACHE_THEN_REQUEST
}
