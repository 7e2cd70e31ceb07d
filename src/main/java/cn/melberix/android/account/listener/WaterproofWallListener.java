package cn.melberix.android.account.listener;

/**
 * description：防水墙回调
 */
public interface WaterproofWallListener {
    /**
     * 验证完成返回 ticket、randstr、id
     */
    void onResponse(String ticket, String randstr, String id);

}
