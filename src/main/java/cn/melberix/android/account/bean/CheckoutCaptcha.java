/*
 * Request body pairing a phone number with the captcha entered for it, so the code can be checked;
 * it has setters only.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 校验验证码请求体
 */
public class CheckoutCaptcha implements Serializable {

    private String phone_number;
    private String captcha;

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
