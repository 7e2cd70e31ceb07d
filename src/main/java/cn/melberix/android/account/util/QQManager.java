/*
 * Drives QQ sign-in and QQ account binding: login checks the stored QQ app id and that QQ is
 * installed, then either starts QQ authorisation or reuses a valid session, and mIUiListener turns
 * the access token into a login or bind request through AccountRequest. The singleton keeps the
 * last call's type, listeners and Tencent instance in fields, so a newer login replaces whoever an
 * earlier one would report to. The host activity must pass its activity results to setIUiListener
 * for the SDK to deliver the outcome. Failures reach onFailure as 800035 (QQ missing), 800031
 * (error) or 800030 (cancelled).
 */
package cn.melberix.android.account.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.melberix.android.account.bean.QQBindVO;
import cn.melberix.android.account.bean.QQLoginVO;
import cn.melberix.android.account.listener.AuthListener;
import cn.melberix.android.account.listener.NetFailResultListener;
import cn.melberix.android.account.listener.NetResultListener;
import cn.melberix.android.account.listener.NetSuccessResultListener;
import cn.melberix.android.account.net.AccountRequest;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Collections;

import org.json.JSONObject;

/**
 * qq管理者
 */
public class QQManager {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile QQManager mInstance;

    private Tencent mTencent;
    private int type;
    private boolean checkBind;
    private NetSuccessResultListener mSuccessResultListener;
    private NetFailResultListener mFailResultListener;
    private AuthListener mAuthListener;
    private volatile NetResultListener netResultListener;

    public static QQManager getInstance() {
        if (mInstance == null) {
            synchronized (QQManager.class) {
                if (mInstance == null) {
                    mInstance = new QQManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * QQ登录
     *
     * @param checkBind 是否检测绑定
     * @param activity  activity
     */
    public void login(boolean checkBind, AuthListener authListener, Activity activity, int type, NetSuccessResultListener onSuccess, NetFailResultListener onFailure) {
        // These fields are set before the app id check, so even a call that throws replaces the
        // previous call's listeners.
        this.type = type;
        this.checkBind = checkBind;
        this.mSuccessResultListener = onSuccess;
        this.mFailResultListener = onFailure;
        // A missing app id is a setup error and throws, rather than being reported through
        // onFailure.
        if (TextUtils.isEmpty(PlatformConfig.getQqAppId())) {
            throw new IllegalArgumentException("Please call setQQAppKey to init!");
        }
        mTencent = Tencent.createInstance(PlatformConfig.getQqAppId(), activity);
        if (!mTencent.isQQInstalled(activity)) {
            if (mFailResultListener != null) {
                mFailResultListener.onFailure("800035", "QQ未安装");
            }
        } else {
            // A QQ session that is still valid is used as it is, with no new QQ authorisation.
            if (!mTencent.isSessionValid()) {
                mTencent.login(activity, "all", mIUiListener);
            } else {
                // Builds the same shape onComplete reads, a JSON object holding only access_token.
                mIUiListener.onComplete(new JSONObject(Collections.singletonMap("access_token", mTencent.getAccessToken())));
            }
        }
    }

    /**
     * 退出登录
     *
     * @param context context
     */
    public void logout(Context context) {
        if (null != mTencent) {
            mTencent.logout(context);
        }
    }

    /**
     * Activity返回值处理
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     */
    public void setIUiListener(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's result handling; otherwise the authorisation
        // started by login never reaches mIUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
    }


    private IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            JSONObject jb = (JSONObject) o;
            // Both listeners are required; after clear, or with either one null, the token is
            // dropped and nothing is reported.
            if (null == mSuccessResultListener || null == mFailResultListener) {
                return;
            }
            try {
                String token = jb.getString("access_token");
                // 100: 登录, 101: 绑定
                if (100 == type) {
                    QQLoginVO qqLoginVO = new QQLoginVO();
                    qqLoginVO.setAccess_token(token);
                    qqLoginVO.setApp_id(PlatformConfig.getQqAppId());
                    // Only the login request carries the pid; the bind request sends token and app
                    // id alone.
                    qqLoginVO.setPid(PlatformConfig.getPID());

                    AccountRequest.loginByQQ(qqLoginVO, mSuccessResultListener, mFailResultListener);
                } else if (101 == type) {
                    QQBindVO qqBindVO = new QQBindVO();
                    qqBindVO.setAccess_token(token);
                    qqBindVO.setApp_id(PlatformConfig.getQqAppId());
                    AccountRequest.bindQQ(qqBindVO, mSuccessResultListener, mFailResultListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (null != mFailResultListener) {
                    mFailResultListener.onFailure("800031", "QQ请求失败");
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.d("uiError:" + uiError);
            if (null != mFailResultListener) {
                mFailResultListener.onFailure("800031", "QQ请求失败");
            }
        }

        @Override
        public void onCancel() {
            LogUtils.d("onCancel");
            if (null != mFailResultListener) {
                mFailResultListener.onFailure("800030", "QQ授权取消");
            }
        }
    };

    /**
     * Keeps mTencent, so logout still works after clear.
     */
    public void clear() {
        mSuccessResultListener = null;
        mFailResultListener = null;
        mAuthListener = null;
    }

}
