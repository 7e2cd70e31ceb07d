/*
 * Both values are longs that default to 0 when a response omits them. Unlike most beans here, each
 * one also has a setter, so the values can be updated locally.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * token 有效期（秒级时间戳）与可续期的时间窗（秒）
 */
public class TokenRenewalVO implements Serializable {
    private long expired_at;
    private long refresh_expire;

    public long getExpired_at() {
        return expired_at;
    }

    public void setExpired_at(long expired_at) {
        this.expired_at = expired_at;
    }

    public long getRefresh_expire() {
        return refresh_expire;
    }

    public void setRefresh_expire(long refresh_expire) {
        this.refresh_expire = refresh_expire;
    }
}
