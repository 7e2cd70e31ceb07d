/*
 * Stand-in for the QQ open SDK's result listener (a sign-in and share service client; not served by
 * any registry).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
