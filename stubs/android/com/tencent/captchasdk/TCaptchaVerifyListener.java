/*
 * Stand-in for the Tencent captcha SDK's result listener (a challenge service; not served by any
 * registry).
 */
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject jsonObject);
}
