/*
 * Request body that activates a third-party login: the oauth_ticket from a QQ or WeChat login
 * result, together with a captcha.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 第三方授权激活请求体
 */
public class OauthActivateVO implements Serializable {

    private String oauth_ticket;
    private String captcha;

    public void setOauth_ticket(String oauth_ticket) {
        this.oauth_ticket = oauth_ticket;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
