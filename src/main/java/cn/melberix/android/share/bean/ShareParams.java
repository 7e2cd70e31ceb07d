/*
 * A plain value holder for one share request: it carries title, text, image URL, link and share
 * medium in public fields, and returns them through the IshareInfo getters. Callers fill the
 * fields directly before handing the object to Ishare.onShare.
 */
package cn.melberix.android.share.bean;

import cn.melberix.android.share.interfaces.IshareInfo;

public class ShareParams implements IshareInfo {
    public String mTitle;
    public String mText;
    public String mImgURL;
    public String mLink;
    /**
     * Left null unless the caller sets it, and getShareMedia then returns null.
     */
    public ShareMedia mShareMedia;

    @Override
    public String getShareTitle() {
        return mTitle;
    }

    @Override
    public String getShareText() {
        return mText;
    }

    @Override
    public String getShareImgURL() {
        return mImgURL;
    }

    @Override
    public String getShareLink() {
        return mLink;
    }

    @Override
    public ShareMedia getShareMedia() {
        return mShareMedia;
    }
}
