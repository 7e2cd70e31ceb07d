/*
 * Adds existed and oauth_ticket to the inherited login fields; both are read-only and filled in
 * when a response is parsed.
 */
package cn.melberix.android.account.bean;

/**
 * QQ登录结果：已激活账号带 user_info 与 auth，未激活账号带 oauth_ticket
 */
public class QQLoginResultVO extends LoginUserInfoVO {
    private boolean existed;
    private String oauth_ticket;

    public boolean getExisted() {
        return existed;
    }

    public String getOauth_ticket() {
        return oauth_ticket;
    }
}
