// Stand-in for OkGo's SPCookieStore (com.lzy.okgo.cookie.store): cookies kept in memory and, when
// persistent, in SharedPreferences, so they survive a restart.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore implements CookieStore {
    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String[] parts = e.getKey().split("\\|", 3);
            if (parts.length < 3 || !(e.getValue() instanceof String)) continue;
            HttpUrl url = HttpUrl.parse("https://" + parts[1] + parts[2]);
            Cookie cookie = url == null ? null : Cookie.parse(url, (String) e.getValue());
            if (cookie != null) cookies.put(e.getKey(), cookie);
        }
    }

    private static String keyOf(Cookie c) {
        return c.name() + "|" + c.domain() + "|" + c.path();
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> list) {
        SharedPreferences.Editor editor = prefs.edit();
        long now = System.currentTimeMillis();
        for (Cookie c : list) {
            String key = keyOf(c);
            if (c.expiresAt() < now) {
                cookies.remove(key);
                editor.remove(key);
                continue;
            }
            cookies.put(key, c);
            if (c.persistent()) editor.putString(key, c.toString());
            else editor.remove(key);
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie c : cookies.values()) {
            if (c.expiresAt() >= now && c.matches(url)) result.add(c);
        }
        return result;
    }
}
