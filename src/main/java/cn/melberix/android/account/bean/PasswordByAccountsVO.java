/*
 * Request body for changing a password by giving the old one: old_password, the new password and
 * its confirmation. Nothing in this class checks that password and confirm_password match; both
 * are sent as set.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 通过原密码修改密码请求体
 */
public class PasswordByAccountsVO implements Serializable {

    private String old_password;
    private String password;
    private String confirm_password;

    public void setOld_password(String old_password) {
        this.old_password = old_password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConfirm_password(String confirm_password) {
        this.confirm_password = confirm_password;
    }
}
