/*
 * Response item telling whether one third-party account type is bound; the type string is kept
 * exactly as returned.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 第三方账号绑定状态：type 为 qq 或 wechat
 */
public class BindStatusVO implements Serializable {
    private String type;
    private boolean bound;

    public String getType() {
        return type;
    }

    public boolean isBound() {
        return bound;
    }
}
