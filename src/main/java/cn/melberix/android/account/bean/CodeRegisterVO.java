/*
 * Request body for registering with a phone number: the number, its captcha, the chosen password
 * and pid. Each field has a setter only and stays null until set.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 手机注册请求体
 */
public class CodeRegisterVO implements Serializable {

    private String phone_number;
    private String captcha;
    private String password;
    private String pid;

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
