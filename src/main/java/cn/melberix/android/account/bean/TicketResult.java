/*
 * Response holding the ticket that ResetPasswordVO later sends back.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 重置密码时校验验证码得到的票据
 */
public class TicketResult implements Serializable {
    private String ticket;

    public String getTicket() {
        return ticket;
    }
}
