/*
 * Response part with the account's phone number and email; it has getters only, so the values
 * arrive when a response is parsed.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 隐私信息：手机号、邮箱
 */
public class AuthResultVO implements Serializable {
    private String phone_number;
    private String email;

    public String getPhone_number() {
        return phone_number;
    }

    public String getEmail() {
        return email;
    }
}
