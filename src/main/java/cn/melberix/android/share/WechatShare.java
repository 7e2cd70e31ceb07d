/*
 * Shares a web page to a WeChat chat or to Moments. onShare checks that WeChat is installed and
 * supports the SDK, then starts an AsyncTask. The task builds the message on the main thread,
 * downloads the thumbnail in the background, then compresses it and sends a SendMessageToWX
 * request. The success callback is not called here, because WeChat returns the share result to
 * WechatActivity. At most one task is kept, and a new share or onDestroy cancels the previous one.
 */
package cn.melberix.android.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melberix.android.share.bean.ShareConfig;
import cn.melberix.android.share.bean.ShareMedia;
import cn.melberix.android.share.interfaces.Ishare;
import cn.melberix.android.share.interfaces.IshareInfo;
import cn.melberix.android.share.interfaces.IshareResult;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WechatShare implements Ishare {
    /**
     * Downloaded thumbnails are scaled to 120 × 120 pixels.
     */
    private static final int THUMB_SIZE = 120;
    private IWXAPI mWeixinAPI;
    private ShareAsyncTask mShareAsyncTask;
    private Activity mActivity;

    public WechatShare(Activity activity) {
        if (TextUtils.isEmpty(ShareConfig.wechatId)) {
            throw new NullPointerException("wechatId is null!");
        }
        mActivity = activity;
        mWeixinAPI = WXAPIFactory.createWXAPI(mActivity, ShareConfig.wechatId);
    }

    @Override
    public void onShare(IshareInfo iShareInfo, IshareResult ishareResult) {
        if (!mWeixinAPI.isWXAppInstalled()) {
            if (ishareResult != null) {
                ishareResult.onFailure("您的设备尚未安装微信");
            }
        } else if (mWeixinAPI.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT) {
            if (ishareResult != null) {
                ishareResult.onFailure("您的微信版本太低，暂不支持分享");
            }
        } else {
            share(iShareInfo);
        }
    }

    private void share(IshareInfo iShareInfo) {
        // Cancelling the previous task keeps it from sending a stale request after the new one.
        if(mShareAsyncTask != null){
            mShareAsyncTask.cancel(true);
            mShareAsyncTask = null ;
        }
        mShareAsyncTask = new ShareAsyncTask(iShareInfo);
        mShareAsyncTask.execute(iShareInfo.getShareImgURL());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Cuts two characters at a time until the text encodes to fewer than num bytes in the platform
     * default charset. For example, 1030 ASCII characters with num 1024 shrink to 1028, 1026, 1024
     * and stop at 1022.
     */
    private String doLimitString(String result, int num) {
        byte[] tempcontent = result.getBytes();
        while (tempcontent.length >= num) {
            result = result.substring(0, result.length() - 2);
            tempcontent = result.getBytes();
        }
        return new String(tempcontent);
    }

    /**
     * Any exception while opening the URL, decoding or scaling leaves bmp null, and the default
     * drawable from ShareConfig is decoded instead.
     */
    private Bitmap getBitmap(String url) {
        Bitmap bmp = null;
        try {
            URL url_img = new URL(url);
            InputStream is = url_img.openStream();
            bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), THUMB_SIZE, THUMB_SIZE, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(mActivity.getResources(), ShareConfig.defDrawableId);
        }
        return bmp;
    }

    /**
     * Encodes the image as JPEG at quality 100 and lowers the quality by 10 until the output is at
     * most size KB; with size 32 the limit is 32768 bytes. The result is decoded back with
     * RGB_565, which uses two bytes per pixel and no alpha.
     */
    private Bitmap compressImage(Bitmap image, int size) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length > size * 1024) { //循环判断如果压缩后图片是否大于指定大小,大于继续压缩
            baos.reset();//重置baos即清空baos
            options -= 10;//每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }


    /**
     * The thumbnail bytes are a PNG re-encoding of the compressed bitmap. When needRecycle is set,
     * the bitmap is recycled and must not be used afterwards.
     */
    private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Prefixes the type to the current time in milliseconds to tag the request, or uses the time
     * alone when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask does not run onPostExecute, so no request is sent after destroy.
        if(mShareAsyncTask != null){
            mShareAsyncTask.cancel(true);
            mShareAsyncTask = null ;
        }
        mActivity = null;
    }

    class ShareAsyncTask extends AsyncTask<String,Void,Bitmap> {
        private WXMediaMessage msg;
        private IshareInfo mInfo;
        public ShareAsyncTask(IshareInfo info){
            mInfo = info ;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mInfo.getShareLink();
            msg = new WXMediaMessage(webpage);
            msg.title = mInfo.getShareTitle();
            msg.description = doLimitString(mInfo.getShareText(), 1024);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            return getBitmap(strings[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The thumbnail is compressed to at most 32 KB before it is attached to the message.
            Bitmap thumbBm = compressImage(bitmap, 32);
            msg.thumbData = bmpToByteArray(thumbBm, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // WECHATCIRCLE posts to the timeline, and any other media posts to a chat session.
            req.scene = mInfo.getShareMedia() == ShareMedia.WECHATCIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            mWeixinAPI.sendReq(req);
        }
    }
}
