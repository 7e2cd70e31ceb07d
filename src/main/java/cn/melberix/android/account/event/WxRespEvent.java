/*
 * Wraps a WeChat SDK response so callers can ask what kind of request it answers (share, auth or
 * pay), whether it succeeded and, for auth, the authorization code. Every query reads the wrapped
 * response, which the constructor or setResponse supplies.
 */
package cn.melberix.android.account.event;

import cn.melberix.android.account.util.LogUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * description：微信响应事件
 */
public class WxRespEvent {

    /**
     * 微信BaseResp的实例
     */
    private BaseResp resp;

    public WxRespEvent(BaseResp response) {
        resp = response;
    }

    public BaseResp getResponse() {
        return resp;
    }

    public void setResponse(BaseResp response) {
        resp = response;
    }

    /**
     * 是否是分享事件
     */
    public boolean isShare() {
        // The response must not be null. This check and the next two compare its type with the
        // SDK's command types.
        return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == resp.getType();
    }

    /**
     * 是否是授权事件
     */
    public boolean isAuth() {
        return ConstantsAPI.COMMAND_SENDAUTH == resp.getType();
    }

    /**
     * 是否是支付事件
     */
    public boolean isPay() {
        return ConstantsAPI.COMMAND_PAY_BY_WX == resp.getType();
    }

    /**
     * 微信端响应是否成功
     */
    public boolean isSuccess() {
        // Success means errCode equals ERR_OK; any other error code returns false.
        return resp.errCode == BaseResp.ErrCode.ERR_OK;
    }

    /**
     * 获取授权code
     */
    public String code() {
        String code = null;
        // Only auth responses carry a code, so share, pay or other responses yield null; the code
        // is also written to the debug log.
        if (resp instanceof SendAuth.Resp) {
            LogUtils.d("code" + "=" + ((SendAuth.Resp) resp).code);
            code = ((SendAuth.Resp) resp).code;
        }
        return code;
    }

}
