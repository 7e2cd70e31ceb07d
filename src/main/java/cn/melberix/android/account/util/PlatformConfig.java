/*
 * Holds the account module's static configuration and session state: a Context set by init, the
 * backend host chosen by setEnvironment, and app ids, user info, token data and contact details
 * kept through PreferencesUtil. init (or setContext) must run before the other methods, since each
 * reads sContext; only getContext checks for it and throws. User info and token data are stored as
 * Gson JSON strings, and their getters return null when nothing is stored. isTokenPassed and
 * tokenRenewal use stored expiry times to decide whether the session holds, may start a renewal
 * through AccountRequest, and call clear when it has lapsed.
 */
package cn.melberix.android.account.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.melberix.android.account.ENV;
import cn.melberix.android.account.bean.TokenRenewalVO;
import cn.melberix.android.account.bean.UserInfoVO;
import cn.melberix.android.account.cookiejar.ClearableCookieJar;
import cn.melberix.android.account.cookiejar.PersistentCookieJar;
import cn.melberix.android.account.cookiejar.cache.SetCookieCache;
import cn.melberix.android.account.cookiejar.persistence.SharedPrefsCookiePersistor;
import cn.melberix.android.account.net.AccountRequest;
import cn.melberix.android.account.net.HttpControl;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.LinkedList;

/**
 * 平台配置
 */
public class PlatformConfig {

    /**
     * Shared lifecycle tracker; it only counts activities once it has been registered as an
     * Application's activity lifecycle callbacks.
     */
    public static final ActivityLifecycleImpl ACTIVITY_LIFECYCLE = new ActivityLifecycleImpl();
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String EMAIL = "email";
    /**
     * Preference keys under which each value is stored; renaming one leaves data saved under the
     * old key unread.
     */
    private static final String USER_INFO = "user_info";
    private static final String ENVIRONMENT = "environment";
    private static final String PID = "pid";
    private static final String QQ_APP_ID = "qq_app_id";
    private static final String WECHAT_APP_ID = "wechat_app_id";
    private static final String TOKEN_VALUE = "token_value";
    private static final String TOKEN_INFO = "token_info";
    private static final String TOKEN_TIME = "token_time";
    /**
     * One host per environment, picked by setEnvironment: TEST uses this one, PRE the next,
     * RELEASE the formal one.
     */
    private static final String baseTestUrl = "https://backend-dev.account.example/";
    private static final String basePreUrl = "https://backend-test.account.example/";
    private static final String baseFormalUrl = "https://api.account.example/";
    /**
     * Path appended to the current host by getGeetTestUrl.
     */
    private static final String captchaTail = "tiger/captcha/graph/geetest/register_slide?id=YOUR_GEETEST_CAPTCHA_ID";
    /**
     * Starts on the formal host and is changed only by setEnvironment, so a stored environment
     * takes effect in a new process only once setEnvironment is called again.
     */
    private static String baseUrl = baseFormalUrl;
    private static String captchaURL = baseFormalUrl + captchaTail;
    /**
     * Set by init or setContext; every preference read and write passes it.
     */
    private static Context sContext;
    /**
     * Read only in setPid, which hands it to LogUtils and HttpControl, so setIsShowLog must be
     * called before setPid to take effect.
     */
    private static boolean isShowLog;

    /**
     * Only the static members are meant to be used; the constructor throws so no instance can be
     * made, even through reflection.
     */
    private PlatformConfig() {
        throw new UnsupportedOperationException("不能被实例化");
    }

    /**
     * The only accessor that checks for a missing context; the other methods pass sContext on
     * unchecked.
     */
    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalArgumentException("Please call init!");
        }
        return sContext;
    }

    /**
     * Unlike init, this accepts null without a check.
     */
    public static void setContext(Context context) {
        PlatformConfig.sContext = context;
    }

    public static void setIsShowLog(boolean isShowLog) {
        PlatformConfig.isShowLog = isShowLog;
    }

    /**
     * Rebuilt on each call from getMelberixUrl, so it follows setEnvironment and the system
     * property; after setEnvironment(ENV.TEST) it returns the dev host plus captchaTail.
     */
    public static String getGeetTestUrl() {
        captchaURL = getMelberixUrl() + captchaTail;
        return captchaURL;
    }

    public static String getMelberixUrl() {
        // The system property melberix.account.url, where set, replaces the host of every environment.
        return System.getProperty("melberix.account.url", baseUrl);
    }

    /**
     * Must run first; a null context is rejected with NullPointerException.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new NullPointerException("context can not be null!");
        }
        sContext = context;
    }

    /**
     * Besides storing the pid, this applies the log flag and initialises HttpControl with
     * sContext, so HTTP setup happens here and not in init; a null or empty pid throws before
     * anything is stored.
     */
    public static void setPid(String pid) {
        if (TextUtils.isEmpty(pid)) {
            throw new NullPointerException("pid can not be null!");
        }
        PreferencesUtil.setString(sContext, PID, pid);
        LogUtils.setIsShowLog(isShowLog);
        HttpControl.getInstance().init(sContext, isShowLog);
    }

    /**
     * 测试环境. 0-正式 1-测试 2-开发
     *
     * @param env 环境值
     */
    public static void setEnvironment(int env) {
        PreferencesUtil.setInt(sContext, ENVIRONMENT, env);
        // The value is stored before the switch, so an unrecognised value is saved and later
        // returned by getEnvironment while the host stays unchanged.
        switch (env) {
            case ENV.RELEASE:
                baseUrl = baseFormalUrl;
                break;
            case ENV.PRE:
                baseUrl = basePreUrl;
                break;
            case ENV.TEST:
                baseUrl = baseTestUrl;
                break;
            default:
                break;
        }
    }

    public static int getEnvironment() {
        // Falls back to RELEASE when nothing was ever stored, as baseUrl starts on the formal host.
        return PreferencesUtil.getInt(sContext, ENVIRONMENT, ENV.RELEASE);
    }

    /**
     * Returns an empty string, not null, when no pid was stored.
     */
    public static String getPID() {
        return PreferencesUtil.getString(sContext, PID, "");
    }

    /**
     * 设置QQAppId
     *
     * @param qqAppId QQAppId
     */
    public static void setQqAppId(String qqAppId) {
        // A null or empty id throws before anything is stored.
        if (TextUtils.isEmpty(qqAppId)) {
            throw new NullPointerException("qqAppId can not be null!");
        }
        PreferencesUtil.setString(sContext, QQ_APP_ID, qqAppId);
    }

    /**
     * 获取QQAppId
     *
     * @return QQAppId
     */
    public static String getQqAppId() {
        return PreferencesUtil.getString(sContext, QQ_APP_ID, "");
    }

    /**
     * 设置微信AppId
     *
     * @param wechatAppId wechatAppId
     */
    public static void setWechatAppKey(String wechatAppId) {
        if (TextUtils.isEmpty(wechatAppId)) {
            throw new NullPointerException("wechatAppId can not be null!");
        }
        PreferencesUtil.setString(sContext, WECHAT_APP_ID, wechatAppId);
        // Each call also registers the id with the WeChat SDK through a fresh IWXAPI.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(sContext, wechatAppId, true);
        iwxapi.registerApp(wechatAppId);
    }

    /**
     * 获取微信AppId
     *
     * @return 微信appId
     */
    public static String getWechatAppId() {
        return PreferencesUtil.getString(sContext, WECHAT_APP_ID, "");
    }

    /**
     * 设置电话号码
     *
     * @param phoneNumber 电话号码
     */
    public static void setPhoneNumber(String phoneNumber) {
        // Stored as given; getPhoneNumber and getEmail return null when unset, unlike getPID and
        // the app id getters, which return an empty string.
        PreferencesUtil.setString(sContext, PHONE_NUMBER, phoneNumber);
    }

    /**
     * 获取电话号码
     *
     * @return 电话号码
     */
    public static String getPhoneNumber() {
        return PreferencesUtil.getString(sContext, PHONE_NUMBER, null);
    }

    /**
     * 设置邮箱号码
     *
     * @param email 邮箱号码
     */
    public static void setEmail(String email) {
        PreferencesUtil.setString(sContext, EMAIL, email);
    }

    /**
     * 获取邮箱号码
     *
     * @return 邮箱号码
     */
    public static String getEmail() {
        return PreferencesUtil.getString(sContext, EMAIL, null);
    }

    /**
     * 获取Token的过期时间
     *
     * @return 过期时间
     */
    public static long getTokenTime() {
        // Zero means no expiry time is stored; isTokenPassed uses this to choose between its two
        // branches.
        return PreferencesUtil.getLong(sContext, TOKEN_TIME, 0L);
    }

    /**
     * 设置用户信息
     *
     * @param userInfoVO 用户对象
     */
    public static UserInfoVO setUserInfo(UserInfoVO userInfoVO) {
        String json = new Gson().toJson(userInfoVO);
        LogUtils.d("json:" + json);
        PreferencesUtil.setString(sContext, USER_INFO, new Gson().toJson(userInfoVO));
        return userInfoVO;
    }

    /**
     * 获取用户信息
     *
     * @return 用户对象
     */
    public static UserInfoVO getUserInfo() {
        Gson gson = new Gson();
        // The empty default means a missing key and an empty stored string both yield null.
        String json = PreferencesUtil.getString(sContext, USER_INFO, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, UserInfoVO.class);
    }

    /**
     * 设置Token Value
     *
     * @param tokenValue Token Value
     */
    public static void setTokenValue(String tokenValue) {
        // The stored value carries the "Bearer " prefix, so setTokenValue("abc") makes
        // getTokenValue return "Bearer abc".
        PreferencesUtil.setString(sContext, TOKEN_VALUE, "Bearer " + tokenValue);
    }

    /**
     * 获取Token Value
     *
     * @return Token Value
     */
    public static String getTokenValue() {
        return PreferencesUtil.getString(sContext, TOKEN_VALUE, null);
    }

    /**
     * 设置TokenRenewal
     *
     * @param tokenRenewalVO 续约对象
     */
    public static void setTokenInfo(TokenRenewalVO tokenRenewalVO) {
        String json = new Gson().toJson(tokenRenewalVO);
        LogUtils.d("json:" + json);
        PreferencesUtil.setString(sContext, TOKEN_INFO, new Gson().toJson(tokenRenewalVO));
    }

    /**
     * 获取TokenRenewal
     *
     * @return 续约数据
     */
    public static TokenRenewalVO getTokenInfo() {
        Gson gson = new Gson();
        String json = PreferencesUtil.getString(sContext, TOKEN_INFO, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, TokenRenewalVO.class);
    }

    /**
     * 清除缓存数据
     */
    public static void clear() {
        // Removes only session data; app ids and pid stay until clearDebugKey, and the environment
        // stays as well.
        PreferencesUtil.remove(sContext, USER_INFO);
        PreferencesUtil.remove(sContext, TOKEN_VALUE);
        PreferencesUtil.remove(sContext, TOKEN_INFO);
        PreferencesUtil.remove(sContext, PHONE_NUMBER);
        PreferencesUtil.remove(sContext, EMAIL);
        // A new jar over the preferences-backed persistor for this context, so clearing it wipes
        // the cookies persisted there.
        ClearableCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(sContext));
        cookieJar.clear();
        // Uses the stored QQ app id, and logs out of QQ only when the SDK reports a valid session.
        Tencent mTencent = Tencent.createInstance(getQqAppId(), sContext);
        if (null != mTencent && mTencent.isSessionValid()) {
            mTencent.logout(sContext);
        }
        clearTokenTime();
    }

    /**
     * 清除调试密钥
     */
    public static void clearDebugKey() {
        PreferencesUtil.remove(sContext, QQ_APP_ID);
        PreferencesUtil.remove(sContext, WECHAT_APP_ID);
        PreferencesUtil.remove(sContext, PID);
    }

    /**
     * 获取Token是否失效
     */
    public static boolean isTokenPassed() {
        // Two paths decide validity. With a stored token time, the token holds while now is before
        // it: with time 1000 and now 900 it returns false and starts a renewal whose success
        // removes the token time, while with now 1100 it falls through to clear and returns true.
        // Without one, it relies on tokenRenewal and holds only while now is before expired_at.
        if (getTokenTime() != 0) {
            //判斷有效期token時間
            if (TimeUtil.getCurrentTime() < getTokenTime()) {
                TokenRenewalVO tokenRenewalVO = new TokenRenewalVO();
                tokenRenewalVO.setExpired_at(getTokenTime());
                tokenRenewalVO.setRefresh_expire(0L);
                // A refresh window of 0 makes TimeUtil.inTime false for this record (it needs 0 <
                // limit <= 0), so a later tokenRenewal call does not start another renewal from
                // it.
                PlatformConfig.setTokenInfo(tokenRenewalVO);
                //儅存在則續約
                AccountRequest.tokenRenewal(ret -> {
                    clearTokenTime();
                }, (code, message) -> {
                });
                return false;
            }
        } else {
            //檢查緩存行失效時間
            TokenRenewalVO tokenRenewalVO = tokenRenewal();
            if (null != tokenRenewalVO) {
                //判斷有效期token時間
                if (TimeUtil.getCurrentTime() < tokenRenewalVO.getExpired_at()) {
                    return false;
                }
            }
        }
        // Reached when the stored token time has passed, no token info is stored, or its
        // expired_at is not after now.
        clear();
        return true;
    }

    /**
     * 清除Token过期时间
     */
    public static void clearTokenTime() {
        PreferencesUtil.remove(sContext, TOKEN_TIME);
    }

    /**
     * 判断是否需要续约
     */
    public static TokenRenewalVO tokenRenewal() {
        // Returns the stored record unless it is missing or expired. With expired_at = now + 300
        // and refresh_expire = 600, inTime is true (300 <= 600), so a renewal starts and the
        // record is returned. With expired_at = now + 900, neither check fires and it is returned.
        // With expired_at = now - 10, inTime fails and outTime is true, so it returns null.
        TokenRenewalVO tokenRenewalVO = getTokenInfo();
        if (null == tokenRenewalVO) {
            return null;
        } else {
            //儅存在則續約
            if (TimeUtil.inTime(tokenRenewalVO.getExpired_at(), tokenRenewalVO.getRefresh_expire())) {
                AccountRequest.tokenRenewal(ret -> {
                },
                        (code, message) -> {
                        });
            } else {
                if (TimeUtil.outTime(tokenRenewalVO.getExpired_at())) {
                    //如果過期了 讓其下次重新登錄
                    return null;
                }
            }
        }
        return tokenRenewalVO;
    }

    /**
     * Activity生命周期
     */
    static class ActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {
        final LinkedList<Activity> mActivityList = new LinkedList<>();
        /**
         * 前台Activity数量
         */
        private int mForegroundCount = 0;
        /**
         * Goes negative when an activity stops for a configuration change; the next start pays it
         * back instead of adding a foreground activity. When one activity rotates, the stop takes
         * this to -1 and leaves the foreground count at 1, and the restart brings it back to 0, so
         * foreground status does not flip.
         */
        private int mConfigCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LogUtils.d("onActivityCreated() called with: activity = [" + activity + "], savedInstanceState = [" + savedInstanceState + "]");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtils.d("onActivityStarted() called with: activity = [" + activity + "]");
            // Checked before the increment, so the status is posted only when the count leaves
            // zero.
            if (mForegroundCount <= 0) {
                postStatus(true);
            }
            if (mConfigCount < 0) {
                ++mConfigCount;
            } else {
                ++mForegroundCount;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtils.d("onActivityResumed() called with: activity = [" + activity + "]");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtils.d("onActivityPaused() called with: activity = [" + activity + "]");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogUtils.d("onActivityStopped() called with: activity = [" + activity + "]");
            // Stops caused by a configuration change are counted separately so they are not taken
            // as going to the background.
            if (activity.isChangingConfigurations()) {
                --mConfigCount;
            } else {
                --mForegroundCount;
                // The last non-configuration stop moves the app to the background.
                if (mForegroundCount <= 0) {
                    postStatus(false);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LogUtils.d("onActivitySaveInstanceState() called with: activity = [" + activity + "], outState = [" + outState + "]");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtils.d("onActivityDestroyed() called with: activity = [" + activity + "]");
            mActivityList.remove(activity);
        }

        private void postStatus(boolean isForeground) {
        }
    }
}
