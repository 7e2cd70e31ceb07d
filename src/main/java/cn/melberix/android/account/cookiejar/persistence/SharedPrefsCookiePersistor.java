/*
 * Saves each cookie in a private preferences file, keyed by SetCookieCache.key with the cookie's
 * toString text as the value, and parses the cookies back on load. Every write uses commit, so it
 * blocks until the file is written.
 */
package cn.melberix.android.account.cookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import cn.melberix.android.account.cookiejar.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Stores each cookie under its name, domain and path key, as its Set-Cookie form.
 */
public class SharedPrefsCookiePersistor {
    private final SharedPreferences sharedPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        // Every instance opens the same named file, whatever Context it gets, so all of them share
        // one set of stored cookies.
        sharedPreferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            HttpUrl url = HttpUrl.parse(entry.getKey().substring(0, entry.getKey().lastIndexOf('|')));
            // An entry whose URL or cookie text fails to parse yields null and is skipped, but it
            // stays in the file.
            Cookie cookie = url == null ? null : Cookie.parse(url, (String) entry.getValue());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.putString(SetCookieCache.key(cookie), cookie.toString());
        }
        editor.commit();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(SetCookieCache.key(cookie));
        }
        editor.commit();
    }

    public void clear() {
        sharedPreferences.edit().clear().commit();
    }
}
