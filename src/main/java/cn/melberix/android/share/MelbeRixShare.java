/*
 * Entry point for sharing to QQ or WeChat. The Builder writes the app ids and default drawable
 * into static ShareConfig fields. share picks the platform implementation by media, starts the
 * share and keeps it in a static list so the host activity can forward its lifecycle calls. build
 * must run before share, because both share constructors throw on an empty id. Each share call
 * replaces the list, so destory and onActivityResult reach only the latest share.
 */
package cn.melberix.android.share;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.DrawableRes;

import cn.melberix.android.account.util.WechatManager;
import cn.melberix.android.share.bean.ShareConfig;
import cn.melberix.android.share.interfaces.Ishare;
import cn.melberix.android.share.interfaces.IshareInfo;
import cn.melberix.android.share.interfaces.IshareResult;

import java.util.ArrayList;
import java.util.List;

public class MelbeRixShare {
    private static List<Ishare> sIshares;
    /**
     * The constructor's only effect is to overwrite the global ShareConfig values. The returned
     * object holds no state of its own.
     */
    private MelbeRixShare(Builder builder) {
        ShareConfig.QQId = builder.QQId;
        ShareConfig.wechatId = builder.wechatId;
        ShareConfig.defDrawableId = builder.drawableId;
    }

    public static void share(Activity activity, IshareInfo iShareInfo, IshareResult ishareResult) {
        if (sIshares != null) {
            sIshares.clear();
            sIshares = null;
        }
        sIshares = new ArrayList<>();
        // A media value outside these four cases leaves the list empty and calls no callback.
        switch (iShareInfo.getShareMedia()) {
            case QQ:
            case QQZONE:
                Ishare share = new QQshare(activity);
                share.onShare(iShareInfo, ishareResult);
                sIshares.add(share);
                break;
            case WECHAT:
            case WECHATCIRCLE:
                Ishare share1 = new WechatShare(activity);
                share1.onShare(iShareInfo, ishareResult);
                // The result callback is stored in WechatManager because WeChat reports share
                // results to WechatActivity, not to WechatShare.
                WechatManager.getInstance().setIshareResult(ishareResult);
                sIshares.add(share1);
                break;
        }
    }

    /**
     * 微信分享需要调用
     */
    public static void destory() {
        // For WechatShare this cancels a pending thumbnail task, and for QQshare it drops the
        // activity reference. The list itself is kept.
        if (sIshares != null) {
            for (Ishare share : sIshares) {
                if (share != null) {
                    share.onDestroy();
                }
            }
        }
    }

    /**
     * QQ分享需要调用
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Has to be called from the host activity's own onActivityResult so that the QQ SDK can
        // deliver the share outcome to the listener.
        if (sIshares != null) {
            for (Ishare share : sIshares) {
                if (share != null) {
                    share.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String QQId;
        private String wechatId;
        @DrawableRes private int drawableId;

        public Builder setQQId(String QQId) {
            this.QQId = QQId;
            return this;
        }

        public Builder setWechatId(String WechatId) {
            this.wechatId = WechatId;
            return this;
        }

        public Builder setDefDrawableId(@DrawableRes int drawableId) {
            this.drawableId = drawableId;
            return this;
        }

        public MelbeRixShare build() {
            return new MelbeRixShare(this);
        }
    }
}
