/*
 * Shows a dialog whose WebView runs a verification page, and turns the JSON the page hands back
 * into a map of strings for the listener. One shared instance holds the current dialog and
 * listener: a new getGeetest call replaces both, and a result or onDestroy clears them.
 */
package cn.melberix.android.account.util;

import android.app.Dialog;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.melberix.android.account.listener.GeetestListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极验：在对话框的 WebView 中打开 {@link PlatformConfig#getGeetTestUrl()}，页面通过 JS 接口
 * {@value #JS_NAME}.onResult(json) 交回校验结果，结果以 Map 交给监听者
 */
public class GeetestRequest {
    public static final String JS_NAME = "geetest";
    /**
     * volatile makes the double-checked creation in getInstance see a fully built instance.
     */
    private static volatile GeetestRequest mInstance;
    private Dialog dialog;
    private GeetestListener mGeetestListener;

    public static GeetestRequest getInstance() {
        if (mInstance == null) {
            synchronized (GeetestRequest.class) {
                if (mInstance == null) {
                    mInstance = new GeetestRequest();
                }
            }
        }
        return mInstance;
    }

    /**
     * 显示极验验证码
     */
    public void getGeetest(Context context, GeetestListener geetestListener) {
        mGeetestListener = geetestListener;
        // Dismisses a dialog still open from an earlier call, so only one is showing at a time.
        if (dialog != null) {
            dialog.dismiss();
        }
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // JsBridge is an inner class, so it reads the listener that is current when the result
        // arrives, not the one given when the page opened.
        webView.addJavascriptInterface(new JsBridge(), JS_NAME);
        webView.loadUrl(PlatformConfig.getGeetTestUrl());
        dialog = new Dialog(context);
        dialog.setContentView(webView);
        dialog.show();
    }

    /**
     * 回收
     */
    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        mGeetestListener = null;
    }

    /**
     * 页面调用的接口
     */
    public class JsBridge {
        @JavascriptInterface
        public void onResult(String json) {
            Map<String, String> result = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString turns non-string values into their text, so numbers or nested
                    // objects arrive as strings.
                    result.put(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                LogUtils.e(e.getMessage());
                // Unparseable JSON is only logged: the dialog stays open and the listener is not
                // called.
                return;
            }
            // The listener is taken before onDestroy sets the field to null, so it is called once,
            // after the dialog is gone.
            GeetestListener listener = mGeetestListener;
            onDestroy();
            if (listener != null) {
                listener.onSuccess(result);
            }
        }
    }
}
