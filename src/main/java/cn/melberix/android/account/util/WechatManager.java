/*
 * Keeps one process-wide manager that starts a WeChat authorization request and holds, until the
 * response arrives, what WechatActivity reads back: both network listeners, the action type, the
 * bind-check flag, the auth listener and a random state. wxRequest stores these fields first,
 * builds the API with the configured app id, and reports failure when WeChat is absent. Otherwise
 * it sends a SendAuth request. The share flow stores its result callback here through
 * setIshareResult. clear drops the auth listener, share callback, API and state, while the network
 * listeners, type and flag stay until the next wxRequest replaces them.
 */
package cn.melberix.android.account.util;

import android.content.Context;
import android.text.TextUtils;

import cn.melberix.android.account.listener.AuthListener;
import cn.melberix.android.account.listener.NetFailResultListener;
import cn.melberix.android.account.listener.NetResultListener;
import cn.melberix.android.account.listener.NetSuccessResultListener;
import cn.melberix.android.share.interfaces.IshareResult;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

public class WechatManager {
    /**
     * Marked volatile so that the double-checked locking in getInstance never publishes a
     * half-built instance to another thread.
     */
    private static volatile WechatManager mInstance;
    private IWXAPI mIWXAPI;
    private IshareResult mIshareResult;
    private int type;
    private NetSuccessResultListener mSuccessResultListener;
    private NetFailResultListener mFailResultListener;
    private NetResultListener mNetResultListener;
    // 微信授权时是否需要检查帐号是否已经绑定
    private boolean checkBind;
    private AuthListener mAuthListener;
    // 本次授权请求携带的 state，用于校验授权回调
    private String mAuthState;

    /**
     * Double-checked locking: the unsynchronized check keeps later calls cheap, and the second
     * check inside the lock stops two threads from each creating an instance.
     */
    public static WechatManager getInstance() {
        if (mInstance == null) {
            synchronized (WechatManager.class) {
                if (mInstance == null) mInstance = new WechatManager();
            }
        }
        return mInstance;
    }

    public int getType() {
        return type;
    }

    public IshareResult getIshareResult() {
        return mIshareResult;
    }

    public void setIshareResult(IshareResult mIshareResult) {
        this.mIshareResult = mIshareResult;
    }

    public NetSuccessResultListener getNetSuccessResultListener() {
        return mSuccessResultListener;
    }

    public NetFailResultListener getNetFailResultListener() {
        return mFailResultListener;
    }

    public boolean isCheckBind() {
        return checkBind;
    }

    public AuthListener getAuthListener() {
        return mAuthListener;
    }

    public String getAuthState() {
        return mAuthState;
    }

    /**
     * 提供所有对微信授权请求的管理
     *
     * @param checkBind   是否需要检查帐号是否已经绑定
     * @param listener    微信授权回调
     * @param context     用于创建微信 API
     * @param type        区分行为(110 登录、111 绑定)
     * @param resListener 微信授权请求成功回调
     * @param filListener 微信授权请求失败回调
     */
    public void wxRequest(boolean checkBind, AuthListener listener, Context context, int type, NetSuccessResultListener
            resListener, NetFailResultListener filListener) {
        // These are stored before the app-id and install checks, so they replace the previous
        // request's values even when the method throws or returns early.
        this.type = type;
        this.mSuccessResultListener = resListener;
        this.mFailResultListener = filListener;
        this.checkBind = checkBind;
        this.mAuthListener = listener;

        // Fails fast when no WeChat app id has been configured, before any SDK object is created.
        if (TextUtils.isEmpty(PlatformConfig.getWechatAppId())) {
            throw new IllegalArgumentException("Please call setWeChatAppKey to init!");
        }

        // A new API object is made on each call and replaces the one from any earlier request.
        mIWXAPI = WXAPIFactory.createWXAPI(context, PlatformConfig.getWechatAppId());

        if (!isWechatInstalled()) {
            // 微信未安装
            if (filListener != null) {
                // Both callbacks receive the same code and message, and no request is sent on this
                // path.
                filListener.onFailure("800034", "微信未安装");
            }
            if (listener != null) {
                listener.onFailure("800034", "微信未安装");
            }
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A random UUID with its hyphens removed gives 32 hex characters. WechatActivity accepts
        // an auth response only if it echoes this exact state.
        mAuthState = UUID.randomUUID().toString().replace("-", "");
        req.state = mAuthState;
        mIWXAPI.sendReq(req);
    }

    /**
     * 回收
     */
    public void clear() {
        // The network listeners, type and checkBind are kept, so getters still return them until
        // wxRequest overwrites them.
        mAuthListener = null;
        mIshareResult = null;
        mIWXAPI = null;
        mAuthState = null;
    }


    /**
     * Depends on mIWXAPI, so it may only run after createWXAPI in wxRequest.
     */
    private boolean isWechatInstalled() {
        if (!mIWXAPI.isWXAppInstalled()) {
            LogUtils.d("您还未安装微信客户端");
            return false;
        }
        return true;
    }
}
