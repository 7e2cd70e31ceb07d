/*
 * Request body carrying the new username, set through its only setter.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 修改用户名请求体
 */
public class UsernameVO implements Serializable {

    private String username;

    public void setUsername(String username) {
        this.username = username;
    }
}
