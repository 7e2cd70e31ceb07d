package cn.melberix.android.account.listener;

import java.util.Map;

/**
 * description：极验回调
 */
public interface GeetestListener {
    /**
     * 验证完成返回result
     */
    public void onSuccess(Map<String, String> result);
}
