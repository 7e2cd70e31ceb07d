/*
 * Stand-in for the QQ open SDK's client (a sign-in and share service client; not served by any
 * registry). Each request starts the QQ app's activity for result with the request's data and keeps
 * the listener under its request code; the QQ app (another program: played by the start and the
 * tests) answers with a result intent, which the host forwards to onActivityResultData. An answer
 * carries EXTRA_RESPONSE (a JSON object such as {"access_token":..,"openid":..}) or EXTRA_ERROR_CODE
 * with EXTRA_ERROR_MESSAGE; RESULT_CANCELED is a cancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_REQUEST = "com.tencent.mobileqq.action.OPEN_SDK_REQUEST";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_REQUEST = "request";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_PARAMS = "params";
    public static final String EXTRA_RESPONSE = "response";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_SHARE_QQ = 11102;
    public static final int REQUEST_SHARE_QZONE = 11103;

    private static final Map<String, Tencent> INSTANCES = new HashMap<>();
    private static final Map<Integer, IUiListener> LISTENERS = new HashMap<>();
    private static final Map<Integer, Tencent> REQUESTERS = new HashMap<>();

    private final String appId;
    private boolean sessionValid;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** One client per app id; none for an empty id. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        Tencent tencent = INSTANCES.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            INSTANCES.put(appId, tencent);
        }
        return tencent;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isSessionValid() {
        return sessionValid;
    }

    public String getAccessToken() {
        return sessionValid ? accessToken : null;
    }

    public void logout(Context context) {
        sessionValid = false;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        start(activity, request(REQUEST_LOGIN, null).putExtra(EXTRA_SCOPE, scope), REQUEST_LOGIN, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, request(REQUEST_SHARE_QQ, params), REQUEST_SHARE_QQ, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, request(REQUEST_SHARE_QZONE, params), REQUEST_SHARE_QZONE, listener);
    }

    private Intent request(int requestCode, Bundle params) {
        Intent intent = new Intent(ACTION_REQUEST).setPackage(QQ_PACKAGE)
                .putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_REQUEST, requestCode);
        if (params != null) {
            intent.putExtra(EXTRA_PARAMS, params);
        }
        return intent;
    }

    private void start(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.put(requestCode, listener);
            REQUESTERS.put(requestCode, this);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Hands the QQ app's answer to the listener kept for the request code, else to the one passed.
     * Answers to other request codes are not the SDK's: false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE_QQ && requestCode != REQUEST_SHARE_QZONE) {
            return false;
        }
        IUiListener kept;
        Tencent requester;
        synchronized (LISTENERS) {
            kept = LISTENERS.remove(requestCode);
            requester = REQUESTERS.remove(requestCode);
        }
        IUiListener target = kept != null ? kept : listener;
        if (target == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            target.onCancel();
        } else if (data.hasExtra(EXTRA_ERROR_CODE)) {
            target.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1),
                    data.getStringExtra(EXTRA_ERROR_MESSAGE), data.getStringExtra(EXTRA_RESPONSE)));
        } else {
            try {
                JSONObject response = new JSONObject(data.getStringExtra(EXTRA_RESPONSE));
                if (requester != null && requestCode == REQUEST_LOGIN && response.has("access_token")) {
                    requester.sessionValid = true;
                    requester.accessToken = response.getString("access_token");
                }
                target.onComplete(response);
            } catch (JSONException | NullPointerException e) {
                target.onError(new UiError(-4, "bad response", data.getStringExtra(EXTRA_RESPONSE)));
            }
        }
        return true;
    }
}
