/*
 * Request body asking for a captcha during third-party login: the oauth_ticket ties the request to
 * that login, and the phone number is where the code goes.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 第三方登录绑定手机号验证码请求体
 */
public class OauthCaptchaVO implements Serializable {

    private String oauth_ticket;
    private String phone_number;

    public void setOauth_ticket(String oauth_ticket) {
        this.oauth_ticket = oauth_ticket;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
}
