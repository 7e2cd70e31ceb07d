/*
 * Request body that sets a first password: the password and its confirmation, sent as given
 * without being compared here.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 设置默认密码请求体
 */
public class PasswordFirstVO implements Serializable {

    private String password;
    private String confirm_password;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConfirm_password(String confirm_password) {
        this.confirm_password = confirm_password;
    }
}
