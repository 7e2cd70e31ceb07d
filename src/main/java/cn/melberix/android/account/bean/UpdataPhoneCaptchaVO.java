/*
 * Request body asking for the captcha used when changing the bound phone: the new number and the
 * old number it replaces, set separately.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 修改绑定手机号验证码请求体
 */
public class UpdataPhoneCaptchaVO implements Serializable {

    private String phone_number;
    private String old_phone_number;

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setOld_phone_number(String old_phone_number) {
        this.old_phone_number = old_phone_number;
    }
}
