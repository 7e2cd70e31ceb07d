/*
 * Shares a link card to QQ or Qzone through the Tencent SDK. The constructor creates a Tencent
 * instance with the configured QQ app id. onShare checks that QQ is installed, then fills a Bundle
 * with title, link, summary and image. Each share creates a fresh MUiListener that maps the SDK's
 * complete, error and cancel callbacks onto the IshareResult. The host must forward
 * onActivityResult here so that the SDK can report to the latest listener.
 */
package cn.melberix.android.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.melberix.android.share.bean.ShareConfig;
import cn.melberix.android.share.interfaces.Ishare;
import cn.melberix.android.share.interfaces.IshareInfo;
import cn.melberix.android.share.interfaces.IshareResult;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQshare implements Ishare {
    private Tencent mTencent;
    private Activity mActivity;
    private MUiListener mUiListener;

    public QQshare(Activity activity) {
        // Fails fast when the QQ app id was not set through MelbeRixShare.Builder.
        if (TextUtils.isEmpty(ShareConfig.QQId)) {
            throw new NullPointerException("QQId is null!");
        }
        mActivity = activity;
        mTencent = Tencent.createInstance(ShareConfig.QQId, mActivity);
    }

    @Override
    public void onShare(IshareInfo iShareInfo, IshareResult ishareResult) {
        if (!mTencent.isQQInstalled(mActivity)) {
            if (ishareResult != null) {
                ishareResult.onFailure("您的设备尚未安装QQ");
            }
        } else {
            // Only QQ and QQZONE are handled, and other media fall through silently.
            switch (iShareInfo.getShareMedia()) {
                case QQ:
                    shareToQQ(iShareInfo, ishareResult);
                    break;
                case QQZONE:
                    shareToQzeon(iShareInfo, ishareResult);
                    break;
            }
        }
    }

    private void shareToQQ(IshareInfo iShareInfo, IshareResult ishareResult) {
        final Bundle params = new Bundle();
        // The listener is kept in a field so that onActivityResult can hand it back to the SDK
        // later.
        mUiListener = new MUiListener(ishareResult);
        params.putInt("req_type", 1);
        params.putString("title", iShareInfo.getShareTitle());
        params.putString("targetUrl", iShareInfo.getShareLink());
        params.putString("summary", iShareInfo.getShareText());
        params.putString("imageUrl", iShareInfo.getShareImgURL());
        mTencent.shareToQQ(mActivity, params, mUiListener);
    }

    private void shareToQzeon(IshareInfo iShareInfo, IshareResult ishareResult) {
        final Bundle params = new Bundle();
        mUiListener = new MUiListener(ishareResult);
        params.putInt("req_type", 1);
        params.putString("title", iShareInfo.getShareTitle());
        params.putString("targetUrl", iShareInfo.getShareLink());
        params.putString("summary", iShareInfo.getShareText());

        ArrayList<String> mList = new ArrayList<>();
        mList.add(iShareInfo.getShareImgURL());
        // Qzone takes the image under the same key as a single-element string list, whereas QQ
        // takes a plain string.
        params.putStringArrayList("imageUrl", mList);
        mTencent.shareToQzone(mActivity, params, mUiListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            // mUiListener is still null if no share has been started on this instance.
            Tencent.onActivityResultData(requestCode, resultCode, data, mUiListener);
        }
    }

    @Override
    public void onDestroy() {
        // Only the activity reference is released, and mTencent and the listener remain.
        mActivity = null;
    }

    /**
     * Each callback passes a fixed message, and the UiError details and completion object are not
     * passed on.
     */
    class MUiListener implements IUiListener {
        private IshareResult mResult;

        public MUiListener(IshareResult result) {
            this.mResult = result;
        }

        @Override
        public void onComplete(Object o) {
            if (mResult != null) {
                mResult.onSuccess("分享成功");
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (mResult != null) {
                mResult.onFailure("分享失败");
            }
        }

        @Override
        public void onCancel() {
            if (mResult != null) {
                mResult.onCancel("分享取消");
            }
        }
    }
}
