/*
 * Receives WeChat SDK responses and routes them by type and error code. For a successful
 * authorization it reads the pending operation type from the WechatManager singleton and sends the
 * returned code to either the login or the bind account request. It passes along the listeners the
 * manager holds. Share responses are reported to the manager's share-result callback, and cancels
 * or other errors go to the failure listener or share callback. After every response the activity
 * finishes and the manager is cleared.
 */
package cn.melberix.codearena.wxapi;

import cn.melberix.android.account.bean.WechatBindVO;
import cn.melberix.android.account.bean.WechatLoginVO;
import cn.melberix.android.account.event.WxRespEvent;
import cn.melberix.android.account.listener.NetFailResultListener;
import cn.melberix.android.account.listener.NetSuccessResultListener;
import cn.melberix.android.account.net.AccountRequest;
import cn.melberix.android.account.util.LogUtils;
import cn.melberix.android.account.util.PlatformConfig;
import cn.melberix.android.account.util.WechatManager;
import cn.melberix.android.account.wxapi.WechatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 处理微信授权（登录/绑定）与分享的回调
 */
public class WXEntryActivity extends WechatActivity {
    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.d("errCode:"+baseResp.errCode+"-openId:"+baseResp.openId);
        // A response is either an auth command or a send-message (share) command, so at most one
        // of showAuth and showShare is true and only that branch acts.
        boolean showAuth = baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH;

        boolean showShare = baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;

        switch (baseResp.errCode) {
            //用户同意
            case BaseResp.ErrCode.ERR_OK:
                if (showAuth) {
                    NetSuccessResultListener netSuccessResultListener =
                            WechatManager.getInstance().getNetSuccessResultListener();
                    NetFailResultListener netFailResultListener =
                            WechatManager.getInstance().getNetFailResultListener();
                    WxRespEvent wxRespEvent = new WxRespEvent(baseResp);
                    // Even with ERR_OK, the request is sent only if the wrapped event also reports
                    // a successful auth; otherwise no listener is called.
                    if (wxRespEvent.isAuth() && wxRespEvent.isSuccess()) {
                        LogUtils.d("test");
                        // 110: 微信登录，111: 微信绑定
                        if (110 == WechatManager.getInstance().getType()) {
                            WechatLoginVO wechatLoginVO = new WechatLoginVO();
                            wechatLoginVO.setCode(wxRespEvent.code());
                            wechatLoginVO.setApp_id(PlatformConfig.getWechatAppId());
                            wechatLoginVO.setPid(PlatformConfig.getPID());
                            // Login sends the code together with the WeChat app ID and the PID,
                            // while bind below sends only the code and app ID.
                            AccountRequest.loginByWechat(wechatLoginVO, netSuccessResultListener,
                                    netFailResultListener);
                        } else if (111 ==
                                WechatManager.getInstance().getType()) {
                            WechatBindVO wechatBindVO = new WechatBindVO();
                            wechatBindVO.setCode(wxRespEvent.code());
                            wechatBindVO.setApp_id(PlatformConfig.getWechatAppId());
                            AccountRequest.bindWechat(wechatBindVO, netSuccessResultListener,
                                    netFailResultListener);
                        }
                    }
                }

                if (showShare) {
                    // Share callbacks are optional, so each one is null-checked before use, here
                    // and in the branches below.
                    if (WechatManager.getInstance().getIshareResult() != null) {
                        WechatManager.getInstance().getIshareResult().onSuccess("微信分享成功");
                    }
                }
                break;
            //用户取消
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (showAuth) {
                    if (WechatManager.getInstance().getNetFailResultListener() != null) {
                        // Cancellation reports error code 800032 to the auth failure listener.
                        WechatManager.getInstance().getNetFailResultListener().onFailure(
                                "800032", "微信授权取消");
                    }
                }

                if (showShare) {
                    if (WechatManager.getInstance().getIshareResult() != null) {
                        WechatManager.getInstance().getIshareResult().onFailure("微信授权取消");
                    }
                }
                break;
            // Every other error code, such as a denied auth or a failed send, reports auth the
            // same way as a cancel, but share gets its own failure message.
            default:
                //其他
                if (showAuth) {
                    if (WechatManager.getInstance().getNetFailResultListener() != null) {
                        WechatManager.getInstance().getNetFailResultListener().onFailure(
                                "800032", "微信授权取消");
                    }
                }

                if (showShare) {
                    if (WechatManager.getInstance().getIshareResult() != null) {
                        WechatManager.getInstance().getIshareResult().onFailure("微信分享失败");
                    }
                }
                break;
        }
        WXEntryActivity.this.finish();
        // clear() runs last, after every branch has already read the type and listeners from the
        // singleton, so nothing it resets is needed for this response.
        WechatManager.getInstance().clear();
    }
}
