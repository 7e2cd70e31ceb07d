/*
 * Share outcome callback: success, failure or cancel, each with a message.
 */
package cn.melberix.android.share.interfaces;

/**
 * 分享结果回调
 */
public interface IshareResult {
    void onSuccess(String msg);

    void onFailure(String msg);

    void onCancel(String msg);
}
