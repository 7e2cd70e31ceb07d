/*
 * Same shape as QQLoginResultVO: existed and oauth_ticket are added to the inherited login fields
 * and can be read only through getters.
 */
package cn.melberix.android.account.bean;

/**
 * 微信登录结果：已激活账号带 user_info 与 auth，未激活账号带 oauth_ticket
 */
public class WechatLoginResultVO extends LoginUserInfoVO {
    private boolean existed;
    private String oauth_ticket;

    public boolean getExisted() {
        return existed;
    }

    public String getOauth_ticket() {
        return oauth_ticket;
    }
}
