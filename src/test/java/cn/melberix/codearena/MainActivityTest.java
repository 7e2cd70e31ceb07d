/*
 * Drives the game shell through Start, which opens MainActivity and feeds it lines as the game
 * would, returning the parsed JSON reply or null. Commands have the form "cmd {json}" with a
 * command name, an argument array and an id, as built by cmd. Replies carry code 0, or -1 with an
 * error object under data. Where a command starts another activity, tests call
 * engine().callFromGame with the JSON after the "cmd " prefix and read the engine's last message
 * to the game through lastToGame. The account server from ServerTest answers the account commands,
 * and Robolectric shadows expose toasts, dialogs, the clipboard, video and process kill.
 */
package cn.melberix.codearena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import cn.melberix.android.account.ServerTest;
import cn.melberix.codearena.start.Start;

import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {
    private static final String PHONE = "13812345678";
    /**
     * Recreated before each test, so each test opens its own activity and engine.
     */
    private Start start;

    @Before
    public void freshQqSession() {
        // Logs out any QQ session a previous test left behind, so each QQ login starts from a new
        // authorization.
        Tencent.createInstance("YOUR_QQ_APP_ID", app).logout(app);
        start = new Start();
    }

    /**
     * Puts each argument into data in order, then writes "cmd " followed by an object with cmd,
     * data and id; for example cmd(7, "getAndroidVersion") carries an empty data array and id 7.
     */
    private static String cmd(int id, String name, Object... args) throws Exception {
        org.json.JSONArray data = new org.json.JSONArray();
        for (Object arg : args) {
            data.put(arg);
        }
        return "cmd " + new JSONObject().put("cmd", name).put("data", data).put("id", id);
    }

    /**
     * The engine's latest message toward the game. Tests read it when send gives no reply to
     * check.
     */
    private String lastToGame() {
        return start.engine().sentToGame.get(start.engine().sentToGame.size() - 1);
    }

    /**
     * A 200x200 blue PNG as a base64 data URL, the form the share and screenshot commands take.
     */
    private static String png() {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void startShowsTheGameAndAnswersEchoAndAndroidVersion() throws Exception {
        start.open(true, true, true);
        ViewGroup content = start.activity.findViewById(android.R.id.content);
        // The engine's root layout must be the first child of the content view, and the game page
        // is loaded over https.
        assertSame(start.engine().getRootFrameLayout(), content.getChildAt(0));
        assertTrue(start.engine().getUrl().startsWith("https://"));
        // A sendToNative line is echoed back with the prefix shown. Malformed JSON, and a cmd
        // without an id, get no reply.
        start.send("sendToNative hello");
        assertEquals("sendToJS Native get message: hello", lastToGame());
        assertNull(start.send("cmd not json"));
        assertNull(start.send("cmd {\"cmd\":\"getToken\",\"data\":[]}"));
        // With id 7 the reply has code 0, and data.version equals the running SDK level.
        JSONObject reply = start.send(cmd(7, "getAndroidVersion"));
        assertEquals(0, reply.getInt("code"));
        assertEquals(Build.VERSION.SDK_INT, reply.getJSONObject("data").getInt("version"));
    }

    @Test
    public void exampleSignUpRunsWithEveryReplyCodeZero() throws Exception {
        start.open(true, true, true);
        // Replays each line of examples/signup.txt that does not start with #, requiring code 0
        // for every reply. Afterward nobody is logged in, and no log line contains the password.
        for (String line : Files.readAllLines(Paths.get("examples/signup.txt"))) {
            if (!line.startsWith("#")) {
                assertEquals(line, 0, start.send(line).getInt("code"));
            }
        }
        assertFalse(cn.melberix.android.account.MelbeRixAccount.isLogin());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("secret123"));
        }
    }

    @Test
    public void cachedUserAndTokenWhenNobodyIsLoggedIn() throws Exception {
        start.open(true, true, true);
        JSONObject cached = start.send(cmd(1, "getCacheUserInfo"));
        // With nobody logged in, getCacheUserInfo fails with data.code 800002 and getToken returns
        // data without a token.
        assertEquals(-1, cached.getInt("code"));
        assertEquals("800002", cached.getJSONObject("data").getString("code"));
        assertFalse(start.send(cmd(2, "getToken")).getJSONObject("data").has("token"));
    }

    @Test
    public void registerCaptchaChecksThePhoneAndNamesServerRefusals() throws Exception {
        start.open(true, true, true);
        // A 7-digit phone is rejected with 10002 and a format toast. A repeat for a good phone
        // gets AC3_23 with the too-frequent text, and a phone already registered gets the
        // registered message.
        JSONObject bad = start.send(cmd(1, "getPhoneRegisterCaptcha", "1381234"));
        assertEquals("10002", bad.getJSONObject("data").getString("code"));
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, start.send(cmd(2, "getPhoneRegisterCaptcha", PHONE)).getInt("code"));
        JSONObject again = start.send(cmd(3, "getPhoneRegisterCaptcha", PHONE));
        assertEquals("AC3_23", again.getJSONObject("data").getString("code"));
        assertEquals("验证码发送太频繁", again.getJSONObject("data").getString("msg"));
        server.addUser("13900000001", null, null, "secret123");
        JSONObject taken = start.send(cmd(4, "getPhoneRegisterCaptcha", "13900000001"));
        assertEquals("手机号已注册", taken.getJSONObject("data").getString("msg"));
    }

    @Test
    public void phoneRegisterChecksEachFieldAndNamesServerRefusals() throws Exception {
        start.open(true, true, true);
        // Each row is phone, code, password and the expected error: a short phone gives 10002, a
        // 5-digit code 10000 and a 5-character password 10001.
        String[][] bad = {{"1381234", "123456", "secret123", "10002"}, {PHONE, "12345", "secret123", "10000"},
                {PHONE, "123456", "12345", "10001"}};
        for (String[] args : bad) {
            JSONObject reply = start.send(cmd(1, "phoneRegister", args[0], args[1], args[2]));
            assertEquals(args[3], reply.getJSONObject("data").getString("code"));
        }
        start.send(cmd(2, "getPhoneRegisterCaptcha", PHONE));
        String wrong = wrongCode(PHONE);
        // Server refusals reach the game as readable messages, and the registered-phone message is
        // also shown as a toast.
        JSONObject wrongCode = start.send(cmd(3, "phoneRegister", PHONE, wrong, "secret123"));
        assertEquals("验证码错误", wrongCode.getJSONObject("data").getString("msg"));
        server.addUser("13900000001", null, null, "secret123");
        JSONObject taken = start.send(cmd(4, "phoneRegister", "13900000001", "123456", "secret123"));
        assertEquals("手机号已注册", taken.getJSONObject("data").getString("msg"));
        assertEquals("手机号已注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqLoginActivatesAFirstLoginThenFindsTheAccount() throws Exception {
        start.open(true, true, true);
        // The first QQ login of a new identity completes inside the command, so the reply already
        // carries a user id. After logout the same QQ account logs in to that id with a Bearer
        // token.
        JSONObject first = start.send(cmd(1, "loginByQQ", false));
        assertEquals(0, first.getInt("code"));
        long id = first.getJSONObject("data").getLong("id");
        assertEquals(0, start.send(cmd(2, "logout")).getInt("code"));
        JSONObject again = start.send(cmd(3, "loginByQQ", false));
        assertEquals(id, again.getJSONObject("data").getLong("id"));
        assertTrue(again.getJSONObject("data").getString("token").startsWith("Bearer "));
    }

    @Test
    public void wechatLoginActivatesAFirstLoginThenFindsTheAccount() throws Exception {
        start.open(true, true, true);
        // The same check for WeChat: after logout the second login returns the first login's id.
        JSONObject first = start.send(cmd(1, "loginByWechat", false));
        long id = first.getJSONObject("data").getLong("id");
        start.send(cmd(2, "logout"));
        assertEquals(id, start.send(cmd(3, "loginByWechat", false)).getJSONObject("data").getLong("id"));
    }

    @Test
    public void loginsWithoutTheOtherApps() throws Exception {
        // With QQ and WeChat off, logins and shares fail with 800035 for QQ and 800034 for WeChat,
        // and the WeChat share toasts the not-installed text. The moments share only reports -1.
        start.open(true, false, false);
        assertEquals("800035", start.send(cmd(1, "loginByQQ", false)).getJSONObject("data").getString("code"));
        assertEquals("800034", start.send(cmd(2, "loginByWechat", false)).getJSONObject("data").getString("code"));
        assertEquals("800035", start.send(cmd(3, "shareQQ", "", "", "", png())).getJSONObject("data").getString("code"));
        assertEquals("800034", start.send(cmd(4, "shareWechat", "", "", "", png())).getJSONObject("data").getString("code"));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, start.send(cmd(5, "shareWechatFriend", "", "", "", png())).getInt("code"));
    }

    @Test
    public void shareQqAsksForStorageAndSendsTheScreenshot() throws Exception {
        start.open(true, true, true);
        // Both QQ share commands write the screenshot as Pictures/screenshot.png and return its
        // non-empty file's path.
        for (String name : new String[]{"shareQQ", "shareQzone"}) {
            JSONObject reply = start.send(cmd(1, name, "", "", "", png()));
            assertEquals(0, reply.getInt("code"));
            File file = new File(reply.getJSONObject("data").getString("filePath"));
            assertEquals("screenshot.png", file.getName());
            assertEquals("Pictures", file.getParentFile().getName());
            assertTrue(file.length() > 0);
        }
    }

    @Test
    public void shareQqWithStorageRefused() throws Exception {
        start.open(true, true, true);
        // With approve off, both QQ share commands fail with -1.
        start.approve = false;
        assertEquals(-1, start.send(cmd(1, "shareQQ", "", "", "", png())).getInt("code"));
        assertEquals(-1, start.send(cmd(2, "shareQzone", "", "", "", png())).getInt("code"));
    }

    @Test
    public void shareWechatSendsImageAndThumbnailToChatAndMoments() throws Exception {
        start.open(true, true, true);
        String[] names = {"shareWechat", "shareWechatFriend"};
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int i = 0; i < 2; i++) {
            // The share goes straight to callFromGame without the "cmd " prefix. The next started
            // intent holds the WeChat request, checked for scene and thumbnail, and the game's
            // last message carries code 0.
            start.engine().callFromGame("cmd", cmd(i, names[i], "", "", "", png()).substring(4));
            Intent toWechat = shadowOf(app).getNextStartedActivity();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.fromBundle(toWechat.getExtras());
            assertEquals(scenes[i], req.scene);
            assertTrue(req.message.thumbData.length > 0);
            assertTrue(lastToGame().contains("\"code\":0"));
        }
    }

    @Test
    public void saveScreenShotWritesIntoPicturesOnly() throws Exception {
        start.open(true, true, true);
        // The name argument becomes level1.png. A name containing ../ is refused with an Invalid
        // file name error, so nothing is written outside Pictures.
        JSONObject saved = start.send(cmd(1, "saveScreenShot", png(), "level1"));
        File file = new File(saved.getJSONObject("data").getString("filePath"));
        assertEquals("level1.png", file.getName());
        assertTrue(file.length() > 0);
        JSONObject escaped = start.send(cmd(2, "saveScreenShot", png(), "../level1"));
        assertEquals(-1, escaped.getInt("code"));
        assertTrue(escaped.getJSONObject("data").getString("code").startsWith("Invalid file name"));
    }

    @Test
    public void toastAnalyticsLinksClipboardAndFinish() throws Exception {
        start.open(true, true, true);
        assertEquals(0, start.send(cmd(1, "showToast", "你好")).getInt("code"));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // gioTrace takes an event name and a property object; gioSetUserId and gioclearUserId then
        // set and clear the GrowingIO user id.
        assertEquals(0, start.send("cmd {\"cmd\":\"gioTrace\",\"data\":[\"level_done\",{\"level\":3}],\"id\":2}").getInt("code"));
        start.send(cmd(3, "gioSetUserId", "u1000"));
        assertEquals("u1000", GrowingIO.getInstance().getUserId());
        start.send(cmd(4, "gioclearUserId"));
        assertNull(GrowingIO.getInstance().getUserId());

        // openUpdateUrl starts a VIEW intent for the given URL.
        start.engine().callFromGame("cmd", cmd(5, "openUpdateUrl", "https://example.com/app.apk").substring(4));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/app.apk", view.getDataString());

        start.send(cmd(6, "copyToClipBoard", "邀请码 42"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals(0, start.send(cmd(7, "videoPlayEnd")).getInt("code"));
        start.send(cmd(8, "finishGame"));
        // finishGame kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void playVideoPlaysFullScreenAndReturnsToTheGame() throws Exception {
        start.open(true, true, true);
        MainActivity game = start.activity;
        // playVideo finishes the game activity, and start.activity then refers to a different
        // activity that is still running.
        assertEquals(0, start.send(cmd(1, "playVideo")).getInt("code"));
        assertTrue(game.isFinishing());
        assertTrue(start.activity != game);
        assertFalse(start.activity.isFinishing());
    }

    @Test
    public void playVideo2ShowsTheDialogThatKeepsItsPlace() throws Exception {
        start.open(true, true, true);
        start.send(cmd(1, "playVideo2", "https://example.com/intro.mp4"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The close button stays invisible until the video reports prepared.
        VideoView video = dialog.findViewById(R.id.videoview_view);
        View close = dialog.findViewById(R.id.button);
        assertEquals("https://example.com/intro.mp4", shadowOf(video).getVideoURIString());
        assertEquals(View.INVISIBLE, close.getVisibility());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.VISIBLE, close.getVisibility());
        video.seekTo(700);

        // Pausing stops playback. Resuming seeks back to the 700 saved at pause, even though the
        // player was moved to 0, and starts playing again.
        start.activity.onPause();
        assertFalse(video.isPlaying());
        video.seekTo(0);
        start.activity.onResume();
        assertEquals(700, video.getCurrentPosition());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // Completion of the video dismisses the dialog.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backKeyClosesTheVideoDialogElseTellsTheGame() throws Exception {
        start.open(true, true, true);
        start.send(cmd(1, "playVideo2", "https://example.com/intro.mp4"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first back press closes the video dialog; the second goes to the game as
        // onAndroidBack {}.
        start.activity.onBackPressed();
        assertFalse(dialog.isShowing());
        start.activity.onBackPressed();
        assertEquals("onAndroidBack {}", lastToGame());
    }

    @Test
    public void deviceWithoutGlEs2IsRefused() throws Exception {
        // Without GL ES 2.0 the activity shows the toast and never builds the engine's layout, and
        // calls from the game return false.
        start.open(false, true, true);
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertFalse(start.engine().callFromGame("cmd", "{}"));
        assertNull(start.engine().getRootFrameLayout());
    }
}
