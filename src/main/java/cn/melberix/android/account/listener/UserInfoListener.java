package cn.melberix.android.account.listener;

import cn.melberix.android.account.bean.UserInfoVO;

/**
 * 缓存用户信息回调
 */
public interface UserInfoListener {
    void onSuccess(UserInfoVO userInfo);

    /**
     * @param errorMsg 错误码：800001 没有缓存的用户，800002 登录已过期
     */
    void onError(String errorMsg);
}
