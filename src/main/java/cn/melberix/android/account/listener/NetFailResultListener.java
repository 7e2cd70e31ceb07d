/*
 * Failure callback with a single method, so it can be written as a lambda.
 */
package cn.melberix.android.account.listener;

/**
 * 网络请求失败回调：错误码与提示文字
 */
public interface NetFailResultListener {
    void onFailure(String code, String msg);
}
