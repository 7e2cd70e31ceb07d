/*
 * Collects profile changes through chained setters into one map, and getMap hands that map out as
 * the body for an information update, so only keys that were set are sent. Setting the same field
 * twice keeps the last value.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * description：用于修改账号信息
 */
public class UpdateInformationVO implements Serializable {

    /**
     * Keys are the wire field names; values are String, Integer or Long depending on the setter.
     */
    private Map<String, Object> mMap = new HashMap<>();


    public UpdateInformationVO nickname(String nickname) {
        mMap.put("nickname", nickname);
        return this;
    }

    public UpdateInformationVO fullname(String fullname) {
        mMap.put("fullname", fullname);
        return this;
    }

    public UpdateInformationVO avatar_url(String avatar_url) {
        mMap.put("avatar_url", avatar_url);
        return this;
    }

    public UpdateInformationVO sex(int sex) {
        mMap.put("sex", sex);
        return this;
    }

    public UpdateInformationVO birthday(long birthday) {
        mMap.put("birthday", birthday);
        return this;
    }

    public UpdateInformationVO description(String description) {
        mMap.put("description", description);
        return this;
    }

    public UpdateInformationVO qq(String qq) {
        mMap.put("qq", qq);
        return this;
    }

    public String getNickName() {
        return (String) mMap.get("nickname");
    }

    public String getFullName() {
        return (String) mMap.get("fullname");
    }

    public String getAvatarUrl() {
        return (String) mMap.get("avatar_url");
    }

    public int getSex() {
        // Returns -1 when sex was never set; otherwise unboxes the stored Integer.
        return mMap.get("sex") == null ? -1 : (int) mMap.get("sex");
    }

    public long getBirthday() {
        return mMap.get("birthday") == null ? -1 : (long) mMap.get("birthday");
    }

    public String getDescription() {
        return (String) mMap.get("description");
    }

    /**
     * Returns the live map, not a copy, so edits to it change this object.
     */
    public Map<String, Object> getMap() {
        return mMap;
    }

}
