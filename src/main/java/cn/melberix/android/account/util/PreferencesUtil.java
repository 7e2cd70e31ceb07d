/*
 * Static get and set helpers over one private preferences file; every call looks the file up again
 * through the Context it is given.
 */
package cn.melberix.android.account.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 账号SDK的本地缓存，保存在同一个 SharedPreferences 文件中
 */
public class PreferencesUtil {
    private static final String FILE_NAME = "melberix_account";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes with apply, so getters see the value at once while the disk write happens
     * asynchronously.
     */
    public static void setString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    /**
     * Returns defValue when the key is absent; a value stored under another type makes the getter
     * throw ClassCastException.
     */
    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return get(context).getLong(key, defValue);
    }

    /**
     * Also applied asynchronously; removing a key that is not there has no effect.
     */
    public static void remove(Context context, String key) {
        get(context).edit().remove(key).apply();
    }
}
