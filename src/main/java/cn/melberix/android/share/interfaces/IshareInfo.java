/*
 * Describes one share request: text fields, image URL, click-through link and the chosen share
 * medium.
 */
package cn.melberix.android.share.interfaces;

import cn.melberix.android.share.bean.ShareMedia;

public interface IshareInfo {
    /**
     * 分享标题
     */
    String getShareTitle();

    /**
     * 分享内容
     */
    String getShareText();

    /**
     * 图片地址
     */
    String getShareImgURL();

    //点击分享图片跳转链接
    String getShareLink();

    /**
     * 分享方式
     */
    ShareMedia getShareMedia();
}
