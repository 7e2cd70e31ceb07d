/*
 * Mutable user profile: id, names, avatar URL, sex, birthday and description, each with a getter
 * and a setter. The noahedu login result reuses it through an empty subclass, so both parse the
 * same fields.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfoVO implements Serializable {
    /**
     * The primitive fields id, sex and birthday read 0 when they were never set or were absent
     * from the parsed data, while the String fields read null; callers cannot tell a missing
     * number from a real 0.
     */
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

    public void setId(long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
