/*
 * Callback that receives a failed authorization's error code and message.
 */
package cn.melberix.android.account.listener;

/**
 * 第三方授权回调
 */
public interface AuthListener {
    void onFailure(String code, String msg);
}
