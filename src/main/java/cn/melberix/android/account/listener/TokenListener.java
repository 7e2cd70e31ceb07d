package cn.melberix.android.account.listener;

/**
 * 获取 token 的监听器
 */
public interface TokenListener {

    /**
     * 获取到 token
     */
    void token(String token);

    /**
     * 获取的 token 已过期
     */
    void tokenExpired();
}
