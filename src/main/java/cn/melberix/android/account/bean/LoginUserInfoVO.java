/*
 * Holds the account login result as two Serializable parts, an auth block and a user-info block,
 * each read and written through plain getters and setters. Under a default Gson, as HttpControl's
 * converter uses, the snake_case field names are the JSON keys, so renaming a field changes which
 * key it binds to.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 账号登录信息结果实体
 */
public class LoginUserInfoVO implements Serializable {
    /**
     * 账号验证信息：token、email、phone_number、has_password。
     */
    private AuthBean auth;
    /**
     * 用户信息。
     */
    private UserInfoVO user_info;

    public UserInfoVO getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfoVO user_info) {
        this.user_info = user_info;
    }

    public AuthBean getAuth() {
        return auth;
    }

    public void setAuth(AuthBean auth) {
        this.auth = auth;
    }

    @Override
    public String toString() {
        // Both fields must be set before this runs, because toString is called on each of them
        // directly.
        return "LoginUserInfoVO [user_info=" + user_info.toString() + ", " +
                "auth=" + auth.toString() + "]";
    }

    /**
     * Static nested and Serializable, so it serializes along with the outer object.
     */
    public static class AuthBean implements Serializable {

        private String  email;

        private boolean has_password;

        private String phone_number;

        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }

        public boolean isHas_password() {
            return has_password;
        }

        public void setHas_password(boolean has_password) {
            this.has_password = has_password;
        }

        @Override
        public String toString() {
            // Leaves token out of the text; only email, phone_number and has_password appear.
            return "AuthInfo {" +
                    "email=" + email +
                    ", phone_number='" + phone_number +
                    "', has_password='" + has_password + "'" +
                    "}";
        }
    }
}
