/*
 * Request body for the noahedu guest login; it carries only pid.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * noahedu游客登录请求体
 */
public class NoaheduLoginVO implements Serializable {

    private String pid;

    public void setPid(String pid) {
        this.pid = pid;
    }
}
