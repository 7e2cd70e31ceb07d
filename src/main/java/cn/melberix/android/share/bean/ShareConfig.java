/*
 * Holds the global sharing setup: a default app image resource and the QQ and WeChat authorization
 * IDs.
 */
package cn.melberix.android.share.bean;

import android.support.annotation.DrawableRes;

public class ShareConfig {
    //设置默认的应用图片
    @DrawableRes
    public static int defDrawableId;
    //QQ 授权id
    public static String QQId;
    //微信 授权id
    public static String wechatId;

}
