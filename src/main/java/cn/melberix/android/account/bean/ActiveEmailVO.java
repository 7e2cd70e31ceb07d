/*
 * Request body holding one activation code, set through a setter and never read back by a getter.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 激活邮箱请求体
 */
public class ActiveEmailVO implements Serializable {

    private String active_code;

    public void setActive_code(String active_code) {
        this.active_code = active_code;
    }
}
