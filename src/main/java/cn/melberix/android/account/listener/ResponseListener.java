/*
 * Joins in one interface the success and failure callbacks that the Net listeners keep separate.
 */
package cn.melberix.android.account.listener;

/**
 * 响应回调
 */
public interface ResponseListener<T> {
    void onSuccess(T response);

    void onFailure(String errorCode, String errorMsg);
}
