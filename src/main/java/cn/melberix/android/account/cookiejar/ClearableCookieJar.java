/*
 * OkHttp CookieJar that also offers clear() to empty its stored cookies.
 */
package cn.melberix.android.account.cookiejar;

import okhttp3.CookieJar;

/**
 * 可清空的 CookieJar
 */
public interface ClearableCookieJar extends CookieJar {
    void clear();
}
