package cn.melberix.android.account.listener;

/**
 * 网络请求结果回调
 */
public interface NetResultListener {
}
