/*
 * Request body carrying an identity and a password; both are set separately and stay null until
 * their setters run.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 教师修改学生密码请求体：学生的用户名与新密码
 */
public class TeacherUpdatePasswordVO implements Serializable {
    private String identity;
    private String password;

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
