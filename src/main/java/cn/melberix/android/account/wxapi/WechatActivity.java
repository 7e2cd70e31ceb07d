/*
 * Receives WeChat SDK callbacks in an activity and turns authorization and share responses into
 * calls on the listeners that WechatManager holds. onCreate and onNewIntent both pass the intent
 * to handleIntent, which calls back onResp. onResp sorts the response by type, checks the auth
 * state and starts the login or bind network request on success. It reports cancel or failure
 * codes, then finishes and clears the manager. Because clear runs after every response, a stored
 * auth state can match at most one response.
 */
package cn.melberix.android.account.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.melberix.android.account.bean.WechatBindVO;
import cn.melberix.android.account.bean.WechatLoginVO;
import cn.melberix.android.account.event.WxRespEvent;
import cn.melberix.android.account.listener.NetFailResultListener;
import cn.melberix.android.account.listener.NetSuccessResultListener;
import cn.melberix.android.account.net.AccountRequest;
import cn.melberix.android.account.util.LogUtils;
import cn.melberix.android.account.util.PlatformConfig;
import cn.melberix.android.account.util.WechatManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "AssistActivity";
    private IWXAPI mAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity creates its own API object with the same app id instead of using the
        // manager's, which clear sets to null.
        mAPI = WXAPIFactory.createWXAPI(this, PlatformConfig.getWechatAppId());
        mAPI.handleIntent(getIntent(), this);
        LogUtils.d("wechatAppId:" + PlatformConfig.getWechatAppId());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent before the SDK parses it.
        setIntent(intent);
        mAPI.handleIntent(intent, this);
    }

    /**
     * Requests that come from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.d("errCode:" + baseResp.errCode + "-openId:" + baseResp.openId);

        // Both listeners are read into locals once, so the clear at the end does not affect the
        // calls made below.
        NetSuccessResultListener successResultListener = WechatManager.getInstance().getNetSuccessResultListener();
        NetFailResultListener failResultListener = WechatManager.getInstance().getNetFailResultListener();
        boolean isAuth = false;
        boolean isShare = false;
        // Only auth and share responses are handled. Any other type reaches neither branch.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH: // 授权回调
                isAuth = true;
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: // 分享回调
                isShare = true;
                break;
        }
        // Auth results need both network listeners, which only wxRequest sets; share results need
        // the IshareResult that MelbeRixShare registered.
        if (isShare && WechatManager.getInstance().getIshareResult() != null
                || successResultListener != null && failResultListener != null) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    if (isAuth) {
                        // expectedState is null when no auth request is pending or clear has
                        // already run. respState is null when the response is not a SendAuth.Resp.
                        // Either case fails the check below.
                        String expectedState = WechatManager.getInstance().getAuthState();
                        String respState = baseResp instanceof SendAuth.Resp ? ((SendAuth.Resp) baseResp).state : null;
                        WxRespEvent authRespEvent = new WxRespEvent(baseResp);
                        if (expectedState == null || !expectedState.equals(respState)) {
                            // isAuth means isShare is false, so the outer condition has already
                            // ensured that both listeners are non-null here.
                            failResultListener.onFailure("800033", "微信授权失败");
                        } else if (authRespEvent.isAuth() && authRespEvent.isSuccess()) {
                            // 判断是绑定微信还是登录
                            LogUtils.d("test");
                            // Type 110 sends a login request with code, app id and PID. Type 111
                            // sends a bind request with code and app id only. Any other type sends
                            // nothing and calls no listener.
                            if (110 == WechatManager.getInstance().getType()) {
                                WechatLoginVO wechatLoginVO = new WechatLoginVO();
                                wechatLoginVO.setCode(authRespEvent.code());
                                wechatLoginVO.setApp_id(PlatformConfig.getWechatAppId());
                                wechatLoginVO.setPid(PlatformConfig.getPID());
                                AccountRequest.loginByWechat(wechatLoginVO, successResultListener,
                                        failResultListener);
                            } else if (111 == WechatManager.getInstance().getType()) {
                                WechatBindVO wechatBindVO = new WechatBindVO();
                                wechatBindVO.setCode(authRespEvent.code());
                                wechatBindVO.setApp_id(PlatformConfig.getWechatAppId());
                                AccountRequest.bindWechat(wechatBindVO, successResultListener, failResultListener);
                            }
                        }
                    }
                    if (isShare) {
                        WechatManager.getInstance().getIshareResult().onSuccess("微信分享成功");
                    }
                    break;
                // A user cancel gives code 800032 for auth, while the default branch gives 800033
                // for every other error code.
                case BaseResp.ErrCode.ERR_USER_CANCEL: {
                    if (isAuth) {
                        if (failResultListener != null) {
                            failResultListener.onFailure("800032", "微信授权取消");
                        }
                    }
                    if (isShare) {
                        WechatManager.getInstance().getIshareResult().onCancel("微信分享取消");
                    }
                    break;
                }
                default: {
                    if (isAuth) {
                        if (failResultListener != null) {
                            failResultListener.onFailure("800033", "微信授权失败");
                        }
                    }
                    if (isShare) {
                        WechatManager.getInstance().getIshareResult().onFailure("微信分享失败");
                    }
                    break;
                }
            }
        }
        // finish and clear run on every response, including types that reached neither branch.
        finish();
        WechatManager.getInstance().clear();
    }
}
