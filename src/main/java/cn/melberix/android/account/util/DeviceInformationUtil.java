/*
 * Builds a JSON string that describes the device and the app for a request header, taking the
 * context and pid from PlatformConfig.
 */
package cn.melberix.android.account.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求头 X-MelbeRix-Mobile-Requested 的内容：设备与应用信息
 */
public class DeviceInformationUtil {

    /**
     * PlatformConfig must already hold a context, because getPackageName is called on it. The JSON
     * is rebuilt on every call.
     */
    public static String getHeader() {
        Context context = PlatformConfig.getContext();
        JSONObject header = new JSONObject();
        try {
            header.put("platform", "android");
            header.put("os_version", Build.VERSION.RELEASE);
            header.put("sdk_int", Build.VERSION.SDK_INT);
            header.put("brand", Build.BRAND);
            header.put("model", Build.MODEL);
            header.put("package", context.getPackageName());
            header.put("pid", PlatformConfig.getPID());
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            header.put("app_version", info.versionName);
            header.put("app_version_code", info.versionCode);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            LogUtils.e(e.getMessage());
        }
        return header.toString();
    }
}
