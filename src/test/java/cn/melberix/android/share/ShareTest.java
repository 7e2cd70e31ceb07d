/*
 * Tests MelbeRixShare's QQ, Qzone and WeChat sharing, with shareResult writing each outcome into
 * result[0] as a status word and its message. buildShare sets up the share SDK before each test
 * and creates the host Activity every share starts from. QQ shares are answered by the local
 * qqAnswers, which takes the request started for result, builds the reply intent, hands it to
 * MelbeRixShare.onActivityResult and returns the params Bundle the request carried. WeChat shares
 * are read back from the request sent to WeChat and answered through a callback activity.
 */
package cn.melberix.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import cn.melberix.android.account.ServerTest;
import cn.melberix.android.account.wxapi.WechatActivity;
import cn.melberix.android.share.bean.ShareMedia;
import cn.melberix.android.share.bean.ShareParams;
import cn.melberix.android.share.interfaces.IshareResult;
import cn.melberix.codearena.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends ServerTest {
    private Activity host;
    /**
     * A single slot the listener overwrites, so each assertion sees only the latest outcome.
     */
    private final String[] result = new String[1];
    private final IshareResult shareResult = new IshareResult() {
        @Override
        public void onSuccess(String msg) {
            result[0] = "success " + msg;
        }

        @Override
        public void onFailure(String msg) {
            result[0] = "failure " + msg;
        }

        @Override
        public void onCancel(String msg) {
            result[0] = "cancel " + msg;
        }
    };

    @Before
    public void buildShare() {
        // Registers the test app ids and a default drawable before each test.
        MelbeRixShare.newBuilder().setQQId("test-qq-app").setWechatId("test-wechat-app")
                .setDefDrawableId(android.R.drawable.ic_menu_share).build();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static ShareParams params(ShareMedia media, String imageUrl) {
        ShareParams params = new ShareParams();
        params.mTitle = "我的作品";
        params.mText = "来看看我写的游戏";
        params.mLink = "https://example.com/works/1";
        params.mImgURL = imageUrl;
        params.mShareMedia = media;
        return params;
    }

    /**
     * With a response the reply carries it as EXTRA_RESPONSE. With no response and RESULT_OK it
     * carries error code -6 and a message instead, which is the failure case. A cancel with no
     * response carries nothing.
     */
    private Bundle qqAnswers(int resultCode, String response) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        Intent data = new Intent();
        if (response != null) {
            data.putExtra(Tencent.EXTRA_RESPONSE, response);
        } else if (resultCode == Activity.RESULT_OK) {
            data.putExtra(Tencent.EXTRA_ERROR_CODE, -6).putExtra(Tencent.EXTRA_ERROR_MESSAGE, "network");
        }
        MelbeRixShare.onActivityResult(request.requestCode, resultCode, data);
        return request.intent.getBundleExtra(Tencent.EXTRA_PARAMS);
    }

    @Test
    public void qqAndQzoneShareResults() {
        // Without QQ installed the listener fails at once with the not-installed message.
        MelbeRixShare.share(host, params(ShareMedia.QQ, "https://example.com/1.png"), shareResult);
        assertEquals("failure 您的设备尚未安装QQ", result[0]);

        installApp("com.tencent.mobileqq");
        MelbeRixShare.share(host, params(ShareMedia.QQ, "https://example.com/1.png"), shareResult);
        // The QQ share bundle carries title and imageUrl as a single string, while the Qzone
        // bundle below carries imageUrl as a list.
        Bundle sent = qqAnswers(Activity.RESULT_OK, "{\"ret\":0}");
        assertEquals("success 分享成功", result[0]);
        assertEquals("我的作品", sent.getString("title"));
        assertEquals("https://example.com/1.png", sent.getString("imageUrl"));

        MelbeRixShare.share(host, params(ShareMedia.QQZONE, "https://example.com/1.png"), shareResult);
        sent = qqAnswers(Activity.RESULT_CANCELED, null);
        assertEquals("cancel 分享取消", result[0]);
        assertEquals("https://example.com/1.png", sent.getStringArrayList("imageUrl").get(0));

        MelbeRixShare.share(host, params(ShareMedia.QQZONE, "https://example.com/1.png"), shareResult);
        // RESULT_OK with error extras and no response reports failure.
        qqAnswers(Activity.RESULT_OK, null);
        assertEquals("failure 分享失败", result[0]);
    }

    @Test
    public void wechatShareSendsTheWebpageWithAThumbnailAndReportsTheResult() throws Exception {
        MelbeRixShare.share(host, params(ShareMedia.WECHAT, "file:///none.png"), shareResult);
        assertEquals("failure 您的设备尚未安装微信", result[0]);

        installWechat();
        // A real 400x300 PNG is written so the first share can load its thumbnail from a file URI.
        // The second share points at a missing file and still must send a non-empty thumbnail.
        File image = File.createTempFile("thumb", ".png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String[] urls = {image.toURI().toString(), "file:///no/such/image.png"};
        ShareMedia[] media = {ShareMedia.WECHAT, ShareMedia.WECHATCIRCLE};
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int i = 0; i < 2; i++) {
            result[0] = null;
            MelbeRixShare.share(host, params(media[i], urls[i]), shareResult);
            // The request to WeChat is started asynchronously, so the test waits for it before
            // reading it back.
            idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.fromBundle(wechatRequest());
            assertEquals(scenes[i], req.scene);
            assertEquals("我的作品", req.message.title);
            assertTrue(req.message.thumbData.length > 0);

            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            // errCode 0 reports success and -2 reports cancel.
            resp.errCode = i == 0 ? 0 : -2;
            wechatAnswers(resp, WechatActivity.class);
            assertEquals(i == 0 ? "success 微信分享成功" : "cancel 微信分享取消", result[0]);
        }

        MelbeRixShare.share(host, params(ShareMedia.WECHAT, urls[0]), shareResult);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        wechatRequest();
        // A default Resp, whose errCode is 0, through WXEntryActivity also reports success.
        wechatAnswers(new SendMessageToWX.Resp(), WXEntryActivity.class);
        assertEquals("success 微信分享成功", result[0]);
    }

    @Test
    public void destoryStopsAPendingWechatShare() throws Exception {
        installWechat();
        // destory, called before the share has started WeChat, must stop the request from ever
        // starting; the 100 idle passes let any pending work run first.
        MelbeRixShare.share(host, params(ShareMedia.WECHAT, "file:///no/such/image.png"), shareResult);
        MelbeRixShare.destory();
        for (int i = 0; i < 100; i++) {
            idleUntil(() -> true);
        }
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
