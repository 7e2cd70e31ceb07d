/*
 * Drives MainActivity under Robolectric from a line-based script. run reads the lines, send hands
 * each one to the native engine and waits for its output, and settle pumps the main looper while
 * playOthers answers whatever the app asked of other apps or the user. Shared fields carry state
 * between them: server for the codes sent, the current activity (replaced whenever MainActivity
 * restarts), and counters of the toasts and analytics lines already printed. open must run before
 * send, since send reads both server and the engine.
 */
package cn.melberix.codearena.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.VideoView;

import accountserver.AccountServer;
import cn.melberix.codearena.MainActivity;
import cn.melberix.codearena.R;
import cn.melberix.codearena.VideoActivity;
import cn.melberix.codearena.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the real MainActivity under Robolectric, with the account server stand-in on 127.0.0.1
 * and the QQ and WeChat apps installed, played as a user who approves. Each line read from standard
 * input is one message of the game, "interface message"; ${sms:PHONE} in it stands for the last
 * code sent to PHONE. Everything the native side sends back, the codes sent, toasts, analytics and
 * started activities are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static final String QQ = "com.tencent.mobileqq";
    public static final String WECHAT = "com.tencent.mm";
    /**
     * Matches ${sms:...} and captures what is inside the braces; for example, ${sms:123} captures
     * 123.
     */
    private static final Pattern SMS = Pattern.compile("\\$\\{sms:([^}]+)}");

    public AccountServer server;
    public Application app;
    public MainActivity activity;
    /** How the QQ and WeChat users answer: true approves, false cancels. */
    public boolean approve = true;
    /**
     * The last permission request already answered. Robolectric keeps returning the latest
     * request, so this reference stops it from being answered twice.
     */
    private ShadowActivity.PermissionsRequest answeredPermissions;
    /**
     * Counts of toasts and analytics lines already printed, so report prints only what came after
     * them.
     */
    private int toasts;
    private int analytics;

    @Test
    public void run() throws Exception {
        open(true, true, true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            // Blank lines and lines starting with # are skipped, so scripts can contain comments.
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                send(line);
            }
        }
    }

    /** Starts MainActivity on a device with or without GL ES 2, with or without the QQ and WeChat apps. */
    public Start open(boolean glEs2, boolean qq, boolean wechat) throws Exception {
        server = AccountServer.local();
        app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0 and
        // 0x10000 is 1.0.
        gl.reqGlEsVersion = glEs2 ? 0x20000 : 0x10000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        if (qq) {
            install(app, QQ);
        }
        if (wechat) {
            installWechat(app);
        }
        // setup runs create, start and resume, so the activity is live before settle idles the
        // looper.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no done test, settle runs for 300 ms, extended by a second each time another app or
        // the user is played, and never past ten seconds.
        settle(null);
        return this;
    }

    public EgretNativeAndroid engine() {
        return EgretNativeAndroid.current;
    }

    /** Sends one game message and runs until its reply (or a quiet second); returns the reply on cmd. */
    public JSONObject send(String line) throws Exception {
        // Splits at the first space only. For example, cmd {"id":3} gives the interface cmd and
        // the whole JSON as the message; a line with no space sends an empty message.
        String[] parts = line.trim().split(" ", 2);
        String message = parts.length > 1 ? parts[1] : "";
        Matcher sms = SMS.matcher(message);
        StringBuffer filled = new StringBuffer();
        while (sms.find()) {
            // Each placeholder is replaced by the last code the server sent to that phone.
            sms.appendReplacement(filled, String.valueOf(server.lastCode(sms.group(1))));
        }
        message = sms.appendTail(filled).toString();
        // Only cmd messages are matched to their reply by id. Any other interface, or a cmd with
        // no readable id, takes the first new output as its reply.
        int id = "cmd".equals(parts[0]) ? idOf(message) : -1;
        List<String> sent = engine().sentToGame;
        // Records how many messages were already sent, so only output caused by this call is
        // searched.
        int from = sent.size();
        // A false return means the engine has no handler for that interface name, so nothing is
        // waited for.
        if (!engine().callFromGame(parts[0], message)) {
            System.out.println("no interface " + parts[0]);
            return null;
        }
        // A one-slot array, so the lambda below can store the reply it finds.
        String[] reply = new String[1];
        settle(() -> {
            for (String out : sent.subList(from, sent.size())) {
                // A reply matches on the text "id":N followed by a comma, so id 3 does not match
                // 30; the id must not be the last key in the reply.
                if (id < 0 || out.startsWith("cmd ") && out.contains("\"id\":" + id + ",")) {
                    reply[0] = out;
                    return true;
                }
            }
            return false;
        });
        // Only a cmd reply is parsed, after its four-character "cmd " prefix; any other output, or
        // a timeout, gives null.
        return reply[0] != null && reply[0].startsWith("cmd ") ? new JSONObject(reply[0].substring(4)) : null;
    }

    /** The id of a cmd message, or -1 when it has none to read: then the reply is waited for as for sendToNative. */
    private static int idOf(String message) {
        try {
            return new JSONObject(message).getInt("id");
        } catch (JSONException e) {
            return -1;
        }
    }

    /** Runs the main looper, playing the other apps and the user, until done or a quiet second. */
    public void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // A done test gets one quiet second and a plain settle gets 300 ms, so with done set a
        // reply arriving at 400 ms is still caught.
        long end = System.currentTimeMillis() + (done == null ? 300 : 1000);
        // A hard ten-second cap from the start, however often activity pushes end forward.
        long limit = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() < limit) {
            shadowOf(Looper.getMainLooper()).idle();
            // Playing another app or the user counts as activity and moves the quiet deadline one
            // second ahead.
            if (playOthers()) {
                end = System.currentTimeMillis() + 1000;
            }
            report();
            if (done != null && done.getAsBoolean()) {
                // Once done is true, pending answers are still played until none remain, so their
                // output is printed before returning.
                while (playOthers()) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
                report();
                return;
            }
            // The short sleep lets work on other threads make progress between idles.
            Thread.sleep(5);
        }
    }

    /**
     * Answers at most one thing per call: a permission request first, otherwise the next started
     * activity. It returns true when something was played.
     */
    private boolean playOthers() {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null && asked != answeredPermissions) {
            answeredPermissions = asked;
            int[] results = new int[asked.requestedPermissions.length];
            // Every requested permission gets the same answer, following approve.
            Arrays.fill(results, approve ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (approve) {
                // Granting the permissions in the shadow application too makes later
                // checkSelfPermission calls see them.
                shadowOf(app).grantPermissions(asked.requestedPermissions);
            }
            System.out.println("permission " + Arrays.toString(asked.requestedPermissions) + (approve ? " granted" : " denied"));
            // The results go straight to the current activity, with the request code that activity
            // used.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            return true;
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return false;
        }
        // An explicit component names the package; otherwise the intent's own package decides, as
        // with implicit intents aimed at QQ or WeChat.
        String target = next.getComponent() != null ? next.getComponent().getPackageName() : next.getPackage();
        System.out.println("started " + (next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getDataString()));
        if (QQ.equals(target)) {
            Intent answer = new Intent();
            // A login request gets a token response; any other request gets ret 0.
            if (next.getIntExtra(Tencent.EXTRA_REQUEST, 0) == Tencent.REQUEST_LOGIN) {
                answer.putExtra(Tencent.EXTRA_RESPONSE, "{\"access_token\":\"qq-player\",\"openid\":\"qq-player\"}");
            } else {
                answer.putExtra(Tencent.EXTRA_RESPONSE, "{\"ret\":0}");
            }
            // A cancel still attaches the same answer extras; only the result code differs.
            shadowOf(activity).receiveResult(next, approve ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        } else if (WECHAT.equals(target)) {
            Bundle request = next.getExtras();
            BaseResp resp;
            // The command type in the request tells an auth request apart from any other request,
            // which gets a SendMessageToWX response.
            if (request.getInt("_wxapi_command_type") == new SendAuth.Req().getType()) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = "wx-player";
                // Echoes the original request's state back in the answer.
                auth.state = new SendAuth.Req(request).state;
                resp = auth;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = approve ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            wechatAnswers(app, resp, WXEntryActivity.class);
        } else if (next.getComponent() != null && VideoActivity.class.getName().equals(next.getComponent().getClassName())) {
            // the clip plays to its end
            VideoActivity video = Robolectric.buildActivity(VideoActivity.class, next).setup().get();
            VideoView view = video.findViewById(R.id.videoview_view);
            // Calling the completion listener directly ends the clip at once, which sends the app
            // back to MainActivity.
            shadowOf(view).getOnCompletionListener().onCompletion(null);
        } else if (next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            // A restarted MainActivity replaces activity, so later permission answers and results
            // go to the new one.
            activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        }
        return true;
    }

    private void report() {
        // Prints one line for each toast shown since the last report.
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        // Analytics events are read from the log tag the analytics library writes to, starting
        // after the last line already printed.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GrowingIO");
        for (; analytics < logs.size(); analytics++) {
            System.out.println("GrowingIO " + logs.get(analytics).msg);
        }
    }

    /** Installs an app's package, as the device has it. */
    public static void install(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only the package name is set, which is enough for lookups of the package by name.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Installs the WeChat app as the SDK expects it: its signing certificate and its open SDK level. */
    public static void installWechat(Application app) throws Exception {
        // The expected signature is read by reflection from the SDK's own private constant, so the
        // installed signature and the expected one are the same value.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.signatures = new Signature[]{new Signature((String) cert.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WECHAT;
        info.applicationInfo.metaData = new Bundle();
        // Advertises the open SDK level this SDK was built with, so its version check on the
        // installed app passes.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", com.tencent.mm.opensdk.constants.Build.SDK_INT);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Plays WeChat answering into the app's callback activity, which the answer starts. */
    public static <A extends Activity> A wechatAnswers(Application app, BaseResp resp, Class<A> callback) {
        Bundle bundle = new Bundle();
        // The response is packed into the SDK's bundle form, together with the token key that its
        // message channel reads.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = callback.getName();
        args.bundle = bundle;
        // MMessageActV2.send starts the callback activity; the intent it recorded is taken back
        // and built into a live activity.
        MMessageActV2.send(app, args);
        return Robolectric.buildActivity(callback, shadowOf(app).getNextStartedActivity()).setup().get();
    }
}
