/*
 * Request body naming the phone number that a verification code should be sent to.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 发送验证码请求体
 */
public class CaptchaCodeVO implements Serializable {

    private String phone_number;

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
}
