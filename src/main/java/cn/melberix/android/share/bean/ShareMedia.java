/*
 * The four share targets a share request can name.
 */
package cn.melberix.android.share.bean;

/**
 * 分享方式
 */
public enum ShareMedia {
    QQ, QQZONE, WECHAT, WECHATCIRCLE
}
