/*
 * Shows a Tencent captcha dialog and passes a successful check's ticket, random string and app id
 * to the caller's WaterproofWallListener. One shared instance holds at most one dialog: each
 * getWaterproofWall call dismisses the previous dialog before showing a new one built with the
 * stored QQ app id, and onDestroy dismisses it and drops the listener. Only result code 0 reaches
 * the listener; load errors (-1001), other codes and parse failures are only logged.
 */
package cn.melberix.android.account.util;

import android.content.Context;
import android.content.DialogInterface;

import cn.melberix.android.account.listener.WaterproofWallListener;

import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 防水墙
 */

public class WaterproofWallRequest {

    private static WaterproofWallRequest mInstance;
    private TCaptchaDialog dialog;
    private WaterproofWallListener mWaterproofWallListener;

    public static WaterproofWallRequest getInstance() {
        if (mInstance == null) {
            synchronized (GeetestRequest.class) {
                if (mInstance == null) {
                    mInstance = new WaterproofWallRequest();
                }
            }
        }
        return mInstance;
    }

    /**
     * 显示防水墙验证码
     *
     * @param context             上下文
     * @param waterproofWallListener WaterproofWallListener
     */
    public void getWaterproofWall(final Context context, final WaterproofWallListener waterproofWallListener) {
        WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        this.mWaterproofWallListener = waterproofWallListener;
        //显示验证码
        try {
            // Dismissing the old dialog first keeps at most one captcha on screen when this is
            // called again.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new TCaptchaDialog(contextWeakReference.get(), PlatformConfig.getQqAppId(), captchaVerifyListener, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生命周期回调
     */
    private DialogInterface.OnCancelListener cancelListener = dialog -> {

    };

    /**
     * 回调监听事件
     */
    private TCaptchaVerifyListener captchaVerifyListener = this::handleCallback;

    /**
     * js回传前端处理事件
     *
     * @param jsonObject 返回json串
     */
    private void handleCallback(JSONObject jsonObject) {
        try {
            int ret = jsonObject.getInt("ret");
            LogUtils.d("handleCallback: ret " + ret);
            // Only 0 means the check passed; only then are the ticket, random string and app id
            // read.
            if (ret == 0) {
                String ticket = jsonObject.getString("ticket");
                String randstr = jsonObject.getString("randstr");
                String appid = jsonObject.getString("appid");
                //返回验证成功的票据 Ticket、随机串 Randstr
                mWaterproofWallListener.onResponse(ticket, randstr, appid);
                String info = String.format("验证成功:%s", jsonObject.toString());
                LogUtils.d("handleCallback: info = " + info);
            } else if (ret == -1001) {
                LogUtils.d("验证码加载错误");
            } else {
                LogUtils.d("用戶(可能)关闭验证码未验证成功");
            }
        } catch (Exception e) {
            // A result missing one of the expected fields ends here and is only logged.
            e.printStackTrace();
            LogUtils.e("解析错误");
        }
    }

    /**
     * 回收
     */
    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // After this, a late dialog callback no longer reaches the caller's listener; the next
        // getWaterproofWall sets a new one.
        mWaterproofWallListener = null;
    }
}
