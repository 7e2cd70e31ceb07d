/*
 * In-memory cookie map keyed by key(). The LinkedHashMap keeps insertion order, so getAll lists
 * cookies in the order they were first added, and replacing a cookie keeps its original place.
 */
package cn.melberix.android.account.cookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Cookies in memory, one per name, domain and path: a newer cookie replaces the older one.
 */
public class SetCookieCache {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(key(cookie), cookie);
        }
    }

    public void removeAll(Collection<Cookie> oldCookies) {
        for (Cookie cookie : oldCookies) {
            cookies.remove(key(cookie));
        }
    }

    /**
     * Returns a copy, so callers can loop over it while removing cookies from the cache.
     */
    public List<Cookie> getAll() {
        return new ArrayList<>(cookies.values());
    }

    public void clear() {
        cookies.clear();
    }
}
