/*
 * Response holding a single ticket string, exposed through a getter only.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 图形验证码二次校验得到的票据
 */
public class TicketVo implements Serializable {
    private String ticket;

    public String getTicket() {
        return ticket;
    }
}
