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

    public static class UserInfoBean implements Serializable {
        private long id;
        private String nickname;
        private String fullname;
        private String avatar_url;
        private int sex;
        private long birthday;
        private String description;

        public long getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getFullname() {
            return fullname;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public int getSex() {
            return sex;
        }

        public long getBirthday() {
            return birthday;
        }

        public String getDescription() {
            return description;
        }
    }
}
