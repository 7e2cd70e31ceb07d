/*
 * Stand-in for the Tencent captcha SDK's challenge dialog (a challenge service; not served by any
 * registry). Its verify button passes the challenge: the listener gets
 * {"ret":0,"ticket":..,"randstr":..,"appid":appId} with fresh values. Closing it answers ret 2.
 */
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TCaptchaDialog extends Dialog {
    public static final int RET_CLOSED = 2;
    private final String appId;
    private final TCaptchaVerifyListener listener;
    private final Button verifyButton;

    public TCaptchaDialog(Context context, String appId, TCaptchaVerifyListener listener, String params) {
        super(context);
        this.appId = appId;
        this.listener = listener;
        verifyButton = new Button(context);
        verifyButton.setText("验证");
        verifyButton.setOnClickListener(v -> answer(0));
        setContentView(verifyButton);
        setOnCancelListener(dialog -> answer(RET_CLOSED));
    }

    public Button getVerifyButton() {
        return verifyButton;
    }

    private void answer(int ret) {
        dismiss();
        if (listener == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("ret", ret);
            if (ret == 0) {
                result.put("ticket", "tc_" + UUID.randomUUID().toString().replace("-", ""));
                result.put("randstr", UUID.randomUUID().toString().substring(0, 8));
                result.put("appid", appId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onVerifyCallback(result);
    }
}
