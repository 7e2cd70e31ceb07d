/*
 * Result of the noahedu guest login: a token plus the user info. The user_info JSON key maps onto
 * userInfoVO through the SerializedName annotation, so the field name itself need not match.
 */
package cn.melberix.android.account.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * noahedu游客登录结果
 */
public class NoaheduLoginResultVO implements Serializable {
    private String token;
    @SerializedName("user_info")
    private UserInfoBean userInfoVO;

    public String getToken() {
        return token;
    }

    public UserInfoBean getUserInfoVO() {
        return userInfoVO;
    }

    /**
     * 与 {@link UserInfoVO} 字段相同
     */
    public static class UserInfoBean extends UserInfoVO {
    }
}
