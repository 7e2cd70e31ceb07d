/*
 * Request body that completes a phone change: the new phone number and the captcha received for
 * it.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 修改绑定手机号请求体
 */
public class UpdateBindPhoneVO implements Serializable {

    private String new_phone_number;
    private String captcha;

    public void setNew_phone_number(String new_phone_number) {
        this.new_phone_number = new_phone_number;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
