/*
 * Hosts an HTML5 game in the Egret native player and acts as the bridge between the game's
 * JavaScript and Android features: account login and registration, analytics, QQ and WeChat
 * sharing, screenshot saving, the clipboard, opening URLs and video playback. The script sends a
 * JSON message with "cmd", "data" and "id" through the "cmd" interface. execute dispatches on cmd,
 * and each handler replies through onResponeSuccess or onResponseFail. Replies often come later
 * from SDK callbacks, and they echo id and cmd back on the same interface so the script can match
 * each reply to its request. QQ sharing first decodes a base64 PNG, writes it under external
 * Pictures on the UI thread, then shares that file path, while WeChat sharing sends the decoded
 * bitmap directly. The player, the QQ and WeChat API handles and the current video dialog are
 * fields shared across lifecycle callbacks and handlers; the share handlers depend on the handles
 * that onCreate creates at its end.
 */
package cn.melberix.codearena;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.melberix.android.account.ENV;
import cn.melberix.android.account.MelbeRixAccount;
import cn.melberix.android.account.bean.CodeLoginResultVO;
import cn.melberix.android.account.bean.LoginUserInfoVO;
import cn.melberix.android.account.bean.QQLoginResultVO;
import cn.melberix.android.account.bean.UserInfoVO;
import cn.melberix.android.account.bean.WechatLoginResultVO;
import cn.melberix.android.account.listener.NetFailResultListener;
import cn.melberix.android.account.listener.NetSuccessResultListener;
import cn.melberix.android.account.listener.UserInfoListener;
import cn.melberix.android.account.util.LogUtils;
import cn.melberix.android.account.util.RegexUtil;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Log tag used by the bridge callbacks.
     */
    private final String TAG = "MainActivity";
    /**
     * Renders the game and carries both directions of the JS bridge. It is created first in
     * onCreate, and every reply and notification goes through it.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * QQ SDK handle, used for the install check and for shareToQQ. Both QQ and Qzone sharing call
     * shareToQQ and differ only in the "cflag" parameter.
     */
    private Tencent mTencent;
    /**
     * WeChat API handle, registered with the app id in onCreate; used for install checks and
     * sendReq.
     */
    private IWXAPI mWxApi;
    /**
     * The dialog opened by "playVideo2". onPause and onResume stop and resume it while it is
     * showing, and onBackPressed closes and clears it.
     */
    private VideoPlayDialog videoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player is built before the GL check because the check is a method of the player
        // itself.
        nativeAndroid = new EgretNativeAndroid(this);
        // Without GLES 2.0 the method shows a toast and returns. No content view, account SDK,
        // analytics or share API is set up, so the activity shows nothing.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast toast = Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        /**
         * 一些扩展配置，如果您不是很清楚其意义，请保持默认即可。
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = true;
        nativeAndroid.config.loadingTimeout = 0;


        /**
         * 注册供 JS 调用的对外接口。
         */
        setExternalInterfaces();
        // The external interfaces are registered above, before initialize starts loading the game
        // page. If initialize fails, the activity returns without a content view or any SDK setup.
        if (!nativeAndroid.initialize("https://tool.egret-labs.org/Weiduan/game/index.html")) {
            Toast toast = Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        // The player's root layout becomes the whole UI; no other views are added here.
        setContentView(nativeAndroid.getRootFrameLayout());
        // Configures the account SDK for the release environment with QQ and WeChat keys. All
        // login, register, token and logout calls below, and the result forwarding in
        // onActivityResult, rely on this setup.
        MelbeRixAccount.Builder()
                .init(this, "YOUR_MELBERIX_APP_ID")//初始化，需要申请
                .setEnv(ENV.RELEASE)
                .setDebug(false)//调试模式会在控制台出现日志
                .setQQAppKey("YOUR_QQ_APP_ID")//QQ平台申请ID
                .setWeChatAppKey("YOUR_WECHAT_APP_ID")//微信平台申请ID
                .build();

        // Starts analytics on the Application with a channel label. The "gio" commands later reach
        // it through GrowingIO.getInstance().
        GrowingIO.startWithConfiguration(this.getApplication(), new Configuration()
                .useID()
                .trackAllFragments()
                .setChannel("阿里"));


        // Uses the same QQ app id that was given to the account SDK.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // registerApp must run before sendReq, so this handle is ready before any WeChat share
        // command arrives.
        mWxApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the game along with the activity. A video dialog is stopped only if it is
        // currently showing.
        nativeAndroid.pause();
        if (this.videoDialog != null && videoDialog.isShowing()) {
            videoDialog.stopVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause: the game resumes, and a showing video dialog resumes playback.
        nativeAndroid.resume();
        if (this.videoDialog != null && videoDialog.isShowing()) {
            videoDialog.resumeVideo();
        }
    }


    private void setExternalInterfaces() {
        // Echo channel: any message is logged and sent back on "sendToJS" with a prefix. For
        // example, "hi" comes back as "Native get message: hi".
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                String str = "Native get message: " + message;
                Log.d(TAG, str);
                nativeAndroid.callExternalInterface("sendToJS", str);
            }
        });
        // Main command channel. Every feature request from the script comes through here and is
        // answered on the same "cmd" name.
        nativeAndroid.setExternalInterface("cmd", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(TAG, "cmd message received");
                JSONObject oj = null;
                try {
                    // The message must be an object with a string "cmd", an array "data" and an
                    // int "id". The getters throw JSONException if a key is missing or has the
                    // wrong type.
                    oj = new JSONObject(message);
                    String cmd = oj.getString("cmd");
                    JSONArray args = oj.getJSONArray("data");
                    int id = oj.getInt("id");
                    execute(id, cmd, args);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSONExceptions thrown inside execute, such as a missing argument index, also
                    // land here and produce code "-1" with the exception text. If the text is not
                    // valid JSON (oj stays null) or has no id, no reply is sent at all.
                    if (oj != null && oj.has("id")) {
                        onResponseFail(oj.optInt("id"), oj.optString("cmd"), getError("-1", e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Success envelope, for example {"code":0,"id":7,"cmd":"getToken","data":{...}}. The "data"
     * key is left out when data is null.
     */
    public void onResponeSuccess(int id, String cmd, JSONObject data) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("code", 0);
            ret.put("id", id);
            ret.put("cmd", cmd);
            if (data != null) {
                ret.put("data", data);
            }
            String retStr = ret.toString();
            nativeAndroid.callExternalInterface("cmd", retStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure envelope with the same shape and numeric code -1. A detailed error code, when
     * present, sits as a string in data.code, built by getError.
     */
    public void onResponseFail(int id, String cmd, JSONObject data) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("code", -1);
            ret.put("id", id);
            ret.put("cmd", cmd);
            if (data != null) {
                ret.put("data", data);
            }
            String retStr = ret.toString();
            nativeAndroid.callExternalInterface("cmd", retStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by exact string match. Each known cmd sets status true and the method returns it;
     * an unknown cmd returns false and gets no reply. A JSONException from reading args propagates
     * to the "cmd" callback, which sends the failure reply.
     */
    public boolean execute(final int id, final String cmd, final JSONArray args) throws JSONException {
        Log.e("execute", cmd);
        boolean status = false;
        if ("getCacheUserInfo".equals(cmd)) {
            status = true;
            getCacheUserInfo(id, cmd);
        } else if ("getToken".equals(cmd)) {
            status = true;
            getToken(id, cmd);
        } else if ("loginByPassword".equals(cmd)) {
            status = true;
            // args[0] is the account identity and args[1] is the password.
            String indetity = args.getString(0);
            String password = args.getString(1);
            loginByPassword(id, cmd, indetity, password);
        } else if ("phoneRegister".equals(cmd)) {
            status = true;
            // The phone, captcha and password are checked against their patterns inside
            // phoneRegister, not here.
            String phoneNumber = args.getString(0);
            String captcha = args.getString(1);
            String defaultPassWord = args.getString(2);
            phoneRegister(id, cmd, phoneNumber, captcha, defaultPassWord);
        } else if ("getPhoneRegisterCaptcha".equals(cmd)) {
            status = true;
            String phoneNumber = args.getString(0);
            // The phone format is checked locally before any network call. It uses the same code
            // 10002 and message as phoneRegister.
            if (!RegexUtil.isMatch(RegexUtil.PHONE_NUMBER, phoneNumber)) {
                String msg = "手机号码格式错误";
                this.showToast(msg);
                onResponseFail(id, cmd, getError("10002", msg));
                return status;
            }
            getPhoneCaptcha(id, cmd, phoneNumber);
        } else if ("loginByQQ".equals(cmd)) {
            status = true;
            // args[0] must be a JSON boolean; it is passed on as isBind.
            Boolean isBind = args.getBoolean(0);
            loginByQQ(id, cmd, isBind);
        } else if ("loginByWechat".equals(cmd)) {
            status = true;
            Boolean isBind = args.getBoolean(0);
            wechatLogin(id, cmd, isBind);
        } else if ("logout".equals(cmd)) {
            status = true;
            logout(id, cmd);
        } else if ("showToast".equals(cmd)) {
            status = true;
            String msg = args.getString(0);
            this.showToast(msg);
            onResponeSuccess(id, cmd, null);
        } else if ("shareQQ".equals(cmd)) {
            status = true;
            // The share commands read only args[3], which holds the image data. Entries 0 to 2 are
            // not read by this code.
            Log.d("shareQQ", "11111");
            // QQ未安装
            if (!checkQQInstall()) {
                onResponseFail(id, cmd, getError("800035", "QQ未安装"));
                return status;
            }
            // The result callbacks may run later, after the system dialog, through the forwarding
            // in onRequestPermissionsResult. Inside passPermissons a JSONException is only
            // printed, so a missing args[3] leaves the request unanswered.
            PermissionsUtils.getInstance().chekPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsUtils.IPermissionsResult() {
                @Override
                public void passPermissons() {
                    try {
                        String urlData = args.getString(3);
                        onShareQQ(id, cmd, urlData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void forbitPermissons() {

                    onResponseFail(id, cmd, getError("-1", "QQ未安装"));
                }
            });
        } else if ("shareQzone".equals(cmd)) {
            status = true;
            // Same flow as shareQQ, except that a denied permission replies with a failure that
            // carries no data.
            if (!checkQQInstall()) {
                onResponseFail(id, cmd, getError("800035", "QQ未安装"));
                return status;
            }
            PermissionsUtils.getInstance().chekPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsUtils.IPermissionsResult() {
                @Override
                public void passPermissons() {
                    try {
                        String urlData = args.getString(3);
                        onShareQzone(id, cmd, urlData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void forbitPermissons() {

                    onResponseFail(id, cmd, null);
                }
            });
        } else if ("shareWechat".equals(cmd)) {
            status = true;
            // WeChat sharing sends the bitmap itself rather than a saved file, so no storage
            // permission is requested. A missing app gives code 800034 and a toast.
            if (!checkWxInstall()) {
                //微信未安装
                this.showToast("未安装微信");
                onResponseFail(id, cmd, getError("800034", "未安装微信"));
                return status;
            }
            // The success reply is sent right after sendReq returns, not when WeChat reports the
            // outcome of the share.
            String urlData = args.getString(3);
            onShareWechat(id, cmd, urlData);
        } else if ("shareWechatFriend".equals(cmd)) {
            status = true;
            if (!checkWxInstall()) {
                //微信未安装
                this.showToast("未安装微信");
                onResponseFail(id, cmd, getError("800034", "未安装微信"));
                return status;
            }
            String urlData = args.getString(3);
            onShareWechatGroup(id, cmd, urlData);
        } else if ("getAndroidVersion".equals(cmd)) {
            status = true;
            // Succeeds only on API 23 and above, where runtime permissions apply. Both branches
            // carry the level; for example, API 21 replies with a failure and {"version":21}.
            if (Build.VERSION.SDK_INT > 22) {
                JSONObject ret = new JSONObject();
                ret.put("version", Build.VERSION.SDK_INT);
                onResponeSuccess(id, cmd, ret);
            } else {
                JSONObject ret = new JSONObject();
                ret.put("version", Build.VERSION.SDK_INT);
                onResponseFail(id, cmd, ret);
            }
        } else if ("saveScreenShot".equals(cmd)) {
            status = true;
            PermissionsUtils.getInstance().chekPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsUtils.IPermissionsResult() {
                @Override
                public void passPermissons() {
                    try {
                        // args[0] is the base64 image and args[1] is the file name without
                        // extension; the file is always saved as PNG.
                        String urlData = args.getString(0);
                        String filename = args.getString(1);
                        onSaveSreenShot(id, cmd, urlData, filename);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void forbitPermissons() {

                    onResponseFail(id, cmd, null);
                }
            });
        } else if ("gioTrace".equals(cmd)) {
            status = true;
            String event = args.getString(0);

            // args[1] must be a JSON object, and its properties are sent as the event's
            // attributes.
            JSONObject param = args.getJSONObject(1);
            GrowingIO.getInstance().track(event, param);
            onResponeSuccess(id, cmd, null);
        } else if ("gioSetUserId".equals(cmd)) {
            status = true;
            String userId = args.getString(0);
            // 登陆建议在成功后调用
            GrowingIO.getInstance().setUserId(userId);
            onResponeSuccess(id, cmd, null);
        } else if ("gioclearUserId".equals(cmd)) {
            status = true;
            GrowingIO.getInstance().clearUserId();
            onResponeSuccess(id, cmd, null);
        } else if ("openUpdateUrl".equals(cmd)) {
            status = true;
            String url = args.getString(0);
            // Hands the URL to whichever app handles ACTION_VIEW. The reply is sent once the
            // intent is started, not when the page loads.
            Uri uri = Uri.parse(url); //指定网址
            Intent intent = new Intent(Intent.ACTION_VIEW, uri); //定义Intent为ACTION_VIEW
            startActivity(intent);
            onResponeSuccess(id, cmd, null);
        } else if ("copyToClipBoard".equals(cmd)) {
            status = true;
            // This is android.text.ClipboardManager, whose setText stores plain text.
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            String text = args.getString(0);
            cm.setText(text);
            onResponeSuccess(id, cmd, null);
        } else if ("finishGame".equals(cmd)) {
            status = true;
            // Ends the whole app process at once.
            android.os.Process.killProcess(android.os.Process.myPid());

            onResponeSuccess(id, cmd, null);
        } else if ("videoPlayEnd".equals(cmd)) {
            status = true;
            // Only acknowledges the notice; it takes no other action.
            onResponeSuccess(id, cmd, null);
        } else if ("playVideo".equals(cmd)) {
            status = true;
            // The reply is sent before the switch, because finish() tears down this activity and
            // the player that carries replies.
            onResponeSuccess(id, cmd, null);
            Intent intent = new Intent(this, VideoActivity.class);
            startActivity(intent);
            finish();
        } else if ("playVideo2".equals(cmd)) {
            status = true;
            // args[0] is the video URL. The dialog is kept in videoDialog so the lifecycle methods
            // and the back button can control it.
            String urlVideo = args.getString(0);
            onResponeSuccess(id, cmd, null);

            VideoPlayDialog dialog = new VideoPlayDialog(this, R.style.MyDialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getDialogView();
            dialog.show();
            this.videoDialog = dialog;
            dialog.play(urlVideo, false);
        }
        return status;
    }

    //------------- video interface begin--------------------------------

    public void onVideoPlayEnd() {
        // Tells the game that a video has finished, using the interface name "onVidePlayEnd"
        // exactly as spelled; the script must listen on that same name.
        nativeAndroid.callExternalInterface("onVidePlayEnd", "");
    }

    /**
     * Format and quality are fixed to PNG at 100. On success the reply data holds "filePath"; on
     * failure the exception message becomes the error code and msg is empty.
     */
    private void onSaveSreenShot(final int id, final String cmd, String urlData, String filename) {
        String format = "png";
        Integer quality = 100;

        try {
            saveScreenshot(urlData, format, quality, filename, new MyCallBack() {
                public void success(JSONObject ret) {
                    onResponeSuccess(id, cmd, ret);
                }

                public void fail(String result) {
                    onResponseFail(id, cmd, getError(result, ""));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getPhoneCaptcha(final int id, final String cmd, String phoneNumber) {
        // On success the reply data is {"code":"0","s":result}, a string code nested inside the
        // numeric envelope code 0. "s" is left out when the SDK result is null.
        MelbeRixAccount.getRegisterCaptcha(this, phoneNumber, new NetSuccessResultListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("code", "0");
                    if (result != null) {
                        ret.put("s", result);
                    }
                    onResponeSuccess(id, cmd, ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, (code, msg) -> {
            // AC3_23、GCAP_2：验证码发送太频繁
            if (code.equals("AC3_0")) {
                msg = "手机号已注册";
            } else if (code.equals("AC3_23")) {
                msg = "验证码发送太频繁";
            } else if (code.equals("GCAP_2")) {
                msg = "验证码发送太频繁";
            }
            JSONObject ret = getError(code, msg);
            onResponseFail(id, cmd, ret);
        });
    }

    /**
     * 使用编程用户名登录
     */
    private void loginByPassword(final int id, final String cmd, String indetity, String password) {
        // On success the reply data is the user JSON from getUserInfo. On failure the SDK code is
        // turned into a string by concatenation and sent with its message.
        MelbeRixAccount.loginByAccount(indetity, password, loginResult -> {
            LogUtils.d("loginByPassword success:" + indetity);
            try {
                UserInfoVO userInfoVO = loginResult.getUser_info();
                JSONObject ret = getUserInfo(userInfoVO);

                LogUtils.d("loginByPassword 222");
                onResponeSuccess(id, cmd, ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, (code, msg) -> {
            LogUtils.d("code:" + code + "-msg:" + msg);
            onResponseFail(id, cmd, getError(code + "", msg));
        });
    }

    /**
     * 获取缓存的用户信息
     */
    private void getCacheUserInfo(final int id, final String cmd) {
        // When not logged in the reply is code 800002 with an empty msg. This is the same code
        // used when the cache returns a null user, so the script sees both cases the same way.
        if (MelbeRixAccount.isLogin()) {
            MelbeRixAccount.getCachedUserInfo(new UserInfoListener() {
                @Override
                public void onSuccess(UserInfoVO userInfo) {
                    try {
                        if (userInfo == null) {
                            JSONObject ret = getError("800002", "");
                            onResponseFail(id, cmd, ret);
                        } else {
                            JSONObject ret = getUserInfo(userInfo);
                            onResponeSuccess(id, cmd, ret);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    //用户信息获取失败
                    onResponseFail(id, cmd, getError(errorMsg, ""));
                }
            });
        } else {
            JSONObject ret = getError("800002", "");
            onResponseFail(id, cmd, ret);
        }
    }

    /**
     * 手机注册
     *
     * @param phoneNumber      输入的手机号
     * @param captcha          验证码
     * @param defaultPassWord
     * @param id
     * @param cmd
     */
    private void phoneRegister(final int id, final String cmd, String phoneNumber, String captcha, String defaultPassWord) {
        // The three local checks run in order, and the first one that fails replies and shows a
        // toast. For example, a valid phone with a malformed captcha gives 10000; the password is
        // then not checked.
        if (!RegexUtil.isMatch(RegexUtil.PHONE_NUMBER, phoneNumber)) {
            String msg = "手机号码格式错误";
            this.showToast(msg);
            onResponseFail(id, cmd, getError("10002", msg));
            return;
        }
        if (!RegexUtil.isMatch(RegexUtil.CAPTCHA, captcha)) {
            String msg = "验证码错误";
            this.showToast(msg);
            onResponseFail(id, cmd, getError("10000", msg));
            return;
        }
        if (!RegexUtil.isMatch(RegexUtil.PASSWORD, defaultPassWord)) {
            String msg = "密码格式错误";
            this.showToast(msg);
            onResponseFail(id, cmd, getError("10001", msg));
            return;
        }
        // On success the reply carries the new user's JSON, including the current account token.
        MelbeRixAccount.phoneRegister(phoneNumber, captcha, defaultPassWord, true, new NetSuccessResultListener<CodeLoginResultVO>() {//注册成功
            @Override
            public void onSuccess(CodeLoginResultVO codeLoginResultVO) {
                UserInfoVO userInfoVO = codeLoginResultVO.getUser_info();
                try {
                    JSONObject ret = getUserInfo(userInfoVO);
                    onResponeSuccess(id, cmd, ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new NetFailResultListener() {//注册失败
            @Override
            public void onFailure(String code, String msg) {
                // AC3_0 and AC3_13 get readable messages; any other code keeps the SDK message.
                // The message is both shown as a toast and returned.
                if (code.equals("AC3_0")) {
                    msg = "手机号已注册";
                } else if (code.equals("AC3_13")) {
                    msg = "验证码错误";
                }
                showToast(msg);
                onResponseFail(id, cmd, getError(code, msg));
            }
        });
    }

    /**
     * 使用QQ 快捷登录，账号未激活时使用第三方参数激活
     *
     * @param id
     * @param cmd
     * @param isBind
     */
    private void loginByQQ(final int id, final String cmd, final Boolean isBind) {
        // If the QQ account already exists, its user info is returned directly. Otherwise the
        // oauth ticket is activated first, and the user info comes from the activation result. A
        // failure at either step replies with the SDK code and message.
        MelbeRixAccount.loginByQQ(MainActivity.this, new NetSuccessResultListener<QQLoginResultVO>() {
            @Override
            public void onSuccess(QQLoginResultVO qqLoginResultVO) {
                if (qqLoginResultVO.getExisted()) {//已激活账号
                    UserInfoVO userInfoVO = qqLoginResultVO.getUser_info();
                    try {
                        JSONObject ret = getUserInfo(userInfoVO);
                        if (!isBind) {
                        }
                        onResponeSuccess(id, cmd, ret);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {//未激活账号
                    //activateByOauth为使用第三方参数激活
                    MelbeRixAccount.activateByOauth(qqLoginResultVO.getOauth_ticket(), null, new NetSuccessResultListener<LoginUserInfoVO>() {
                        @Override
                        public void onSuccess(LoginUserInfoVO loginUserInfoVO) {
                            UserInfoVO userInfoVO = loginUserInfoVO.getUser_info();
                            try {
                                JSONObject ret = getUserInfo(userInfoVO);
                                if (!isBind) {
                                }
                                onResponeSuccess(id, cmd, ret);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new NetFailResultListener() {
                        @Override
                        public void onFailure(String code, String msg) {
                            onResponseFail(id, cmd, getError(code, msg));
                        }
                    });
                }
            }
        }, new NetFailResultListener() {
            @Override
            public void onFailure(String code, String s1) {
                onResponseFail(id, cmd, getError(code, s1));
            }
        });
    }

    /**
     * 使用微信快捷登录，账号未激活时使用第三方参数激活
     *
     * @param id
     * @param cmd
     * @param isBind
     */
    private void wechatLogin(final int id, final String cmd, final Boolean isBind) {
        // Same two-step flow as loginByQQ, except that this SDK call receives the base context
        // instead of the activity.
        MelbeRixAccount.loginByWeChat(getBaseContext(), new NetSuccessResultListener<WechatLoginResultVO>() {
            @Override
            public void onSuccess(WechatLoginResultVO wechatLoginResultVO) {
                if (wechatLoginResultVO.getExisted()) {//已激活账号
                    UserInfoVO userInfoVO = wechatLoginResultVO.getUser_info();
                    try {
                        JSONObject ret = getUserInfo(userInfoVO);
                        if (!isBind) {
                        }
                        onResponeSuccess(id, cmd, ret);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {//未激活账号，需要activate
                    //activateByOauth为使用第三方参数激活
                    MelbeRixAccount.activateByOauth(wechatLoginResultVO.getOauth_ticket(), null, new NetSuccessResultListener<LoginUserInfoVO>() {
                        @Override
                        public void onSuccess(LoginUserInfoVO loginUserInfoVO) {
                            UserInfoVO userInfoVO = loginUserInfoVO.getUser_info();
                            try {
                                JSONObject ret = getUserInfo(userInfoVO);
                                if (!isBind) {
                                }
                                onResponeSuccess(id, cmd, ret);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new NetFailResultListener() {
                        @Override
                        public void onFailure(String code, String msg) {
                            onResponseFail(id, cmd, getError(code, msg));
                        }
                    });
                }
            }
        }, new NetFailResultListener() {
            @Override
            public void onFailure(String code, String msg) {
                LogUtils.d("wechatLogin:" + code + "-" + msg);
                onResponseFail(id, cmd, getError(code, msg));
            }
        });
    }

    private void logout(final int id, final String cmd) throws JSONException {
        // Both the success and failure replies carry no data; the SDK's failure code and message
        // are not passed on.
        MelbeRixAccount.logout(o -> {
            //退出成功
            onResponeSuccess(id, cmd, null);
        }, (code, result) -> {
            //退出失败的状态码和消息
            onResponseFail(id, cmd, null);
        });
    }

    //------------------------share -----------------------------
    private void onShareQQ(final int id, final String cmd, String urlData) {
        // Every share writes the same name, screenshot.png, so each share replaces the previous
        // file. The success and all failure replies carry the saved file's path data.
        String format = "png";
        String fileName = "screenshot";
        Integer quality = 100;
        try {
            final MainActivity activity = this;
            // This callback runs on the UI thread, because savePicFile is posted with
            // runOnUiThread, so shareToQQ starts from the UI thread.
            saveScreenshot(urlData, format, quality, fileName, new MyCallBack() {
                public void success(final JSONObject ret) throws JSONException {
                    // A missing "filePath" makes this throw. savePicFile catches the exception and
                    // routes it to fail, which sends code "-1".
                    String filePath = ret.getString("filePath");
                    Bundle params = new Bundle();
                    params.putInt("req_type", 5);
                    params.putString("imageLocalUrl", filePath);
                    params.putString("appName", "测试应用222222");
                    params.putInt("cflag", 0);
                    mTencent.shareToQQ(activity, params, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            onResponeSuccess(id, cmd, ret);
                        }

                        @Override
                        public void onError(UiError uiError) {
                            onResponseFail(id, cmd, ret);
                        }

                        @Override
                        public void onCancel() {
                            onResponseFail(id, cmd, ret);
                        }
                    });
                }

                public void fail(String result) {
                    onResponseFail(id, cmd, getError("-1", result));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Identical to onShareQQ except for cflag 1. Here, error and cancel reply with
     * getError("-1","") instead of the file data.
     */
    private void onShareQzone(final int id, final String cmd, String urlData) {
        String format = "png";
        String fileName = "screenshot";
        Integer quality = 100;
        try {
            final MainActivity activity = this;
            saveScreenshot(urlData, format, quality, fileName, new MyCallBack() {
                public void success(JSONObject ret) {
                    // This success override declares no exception, so a JSONException is caught
                    // here and only printed, which leaves the request unanswered.
                    try {
                        String filePath = ret.getString("filePath");
                        Bundle params = new Bundle();
                        params.putInt("req_type", 5);
                        params.putString("imageLocalUrl", filePath);
                        params.putString("appName", "测试应用222222");
                        params.putInt("cflag", 1);
                        mTencent.shareToQQ(activity, params, new IUiListener() {
                            @Override
                            public void onComplete(Object o) {
                                onResponeSuccess(id, cmd, ret);
                            }

                            @Override
                            public void onError(UiError uiError) {
                                onResponseFail(id, cmd, getError("-1", ""));
                            }

                            @Override
                            public void onCancel() {
                                onResponseFail(id, cmd, getError("-1", ""));
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                public void fail(String result) {
                    onResponseFail(id, cmd, getError("-1", result));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void onShareWechat(final int id, final String cmd, String imgData) {
        // The full decoded bitmap becomes the shared image, and a scaled copy becomes the preview
        // thumbnail.
        Bitmap bmp = base64ToBitmap(imgData);

        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        final int WX_THUMB_SIZE = 120;

        // The thumbnail is forced to 120x120 whatever the aspect ratio, so a 720x1280 shot is
        // squeezed into a square.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
        // The recycle call must follow the scaling call, which reads this bitmap's pixels.
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "img" followed by the current millisecond count.
        req.transaction = buildTransaction("img");
        req.message = msg;
        // WXSceneSession sends to a chat; onShareWechatGroup differs only by using
        // WXSceneTimeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWxApi.sendReq(req);
        onResponeSuccess(id, cmd, null);
    }

    private void onShareWechatGroup(final int id, final String cmd, String imgData) {
        Bitmap bmp = base64ToBitmap(imgData);

        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        final int WX_THUMB_SIZE = 120;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Posts to the timeline scene rather than a chat; the rest is the same as onShareWechat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        mWxApi.sendReq(req);
        onResponeSuccess(id, cmd, null);
    }

    //-------------------share end ------------------------------

    private void getToken(final int id, final String cmd) throws JSONException {
        JSONObject ret = new JSONObject();
        // org.json's put with a null value removes the key, so with no token the reply data is {}.
        ret.put("token", MelbeRixAccount.getAccountToken());
        onResponeSuccess(id, cmd, ret);
    }

    //------------common ------------------------------
    public JSONObject getUserInfo(UserInfoVO userInfoVO) throws JSONException {
        // Builds the reply from the returned user object. The token is read from the SDK at this
        // moment, not from the user object.
        JSONObject ret = new JSONObject();
        ret.put("nickName", userInfoVO.getNickname());
        ret.put("sex", userInfoVO.getSex());
        ret.put("id", userInfoVO.getId());
        ret.put("avatar_url", userInfoVO.getAvatar_url());
        ret.put("token", MelbeRixAccount.getAccountToken());
        return ret;
    }

    /**
     * The code is kept as a string, for example getError("800002","") gives
     * {"code":"800002","msg":""}. A null msg removes the "msg" key.
     */
    public JSONObject getError(String code, String msg) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code);
            ret.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }


    private void showToast(String msg) {
        // Uses the application context, so the toast does not depend on this activity's window.
        ToastUtil.showToast(this.getApplicationContext(), msg);
    }

    //QQ 与微信返回结果回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The account SDK sees QQ and WeChat results first; its pending login callbacks complete
        // from this forwarding.
        MelbeRixAccount.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    //系统授权结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so the pending IPermissionsResult gets passPermissons or
        // forbitPermissons.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean checkQQInstall() {
        // Queried on each share command, so an install made while the app runs is detected.
        return mTencent.isQQInstalled(this);
    }

    private boolean checkWxInstall() {
        return mWxApi.isWXAppInstalled();
    }

    private byte[] bmpToByteArray(Bitmap bmp) {
        byte[] result;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the bytes were already copied into
            // result.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String buildTransaction(final String type) {
        // A null type gives just the millisecond count; otherwise the type is prefixed to it.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public Bitmap base64ToBitmap(String base64Data) {
        // Only the exact "data:image/png;base64," prefix is stripped, so raw base64 works too but
        // other data-URL prefixes are not removed. Base64.decode throws IllegalArgumentException
        // on invalid input, and decodeByteArray returns null when the bytes are not an image.
        byte[] bytes = Base64.decode(base64Data.replace("data:image/png;base64,", ""), Base64.DEFAULT);

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

    }


    public void saveScreenshot(String urlData, final String mFormat, Integer mQuality, String mFileName, final MyCallBack myCallBack) throws JSONException {

        System.out.println(urlData);

        // Decoding runs on the calling thread; only the file write is posted to the UI thread, so
        // myCallBack runs there.
        final Bitmap bitmap = base64ToBitmap(urlData);

        // Copies the parameters into final locals so the anonymous Runnable can capture them.
        final String format = mFormat;
        final String fileName = mFileName;
        final Integer quality = mQuality;

        System.out.println("execute：saveScreenshot 11111");

        // runOnUiThread runs the task at once if already on the UI thread, and otherwise queues
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                savePicFile(bitmap, format, fileName, quality, myCallBack);
            }
        });
    }

    private void savePicFile(Bitmap bitmap, String format, String fileName, Integer quality, MyCallBack myCallBack) {
        try {
            // The file goes to <external storage>/Pictures/<fileName>.<format>. The folder is
            // created if it is missing.
            File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File f = new File(folder, fileName + "." + format);
            // Both paths are canonicalised, so a name that resolves outside the folder, such as
            // "../x", is rejected with an IOException. The rejection reaches the script through
            // myCallBack.fail.
            String folderPath = folder.getCanonicalPath() + File.separator;
            if (!f.getCanonicalPath().startsWith(folderPath)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            FileOutputStream fos = new FileOutputStream(f);

            // Only "png" and "jpg" write image data. Any other format leaves the created file
            // empty but still reports success.
            if (format.equals("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            if (format.equals("jpg")) {
                // Quality applies only to JPEG; a null quality falls back to 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality != null ? quality : 100, fos);
            }

            JSONObject jsonRes = new JSONObject();
            jsonRes.put("filePath", f.getAbsolutePath());
            jsonRes.put("bitmap", bitmap);
            // The media scan broadcast makes the file visible to gallery apps.
            scanPhoto(f.getAbsolutePath());
            fos.close();

            System.out.println("execute：saveScreenshot success");
            // This call is inside the try, so a JSONException thrown by the success handler is
            // caught below and turned into myCallBack.fail.
            myCallBack.success(jsonRes);
        } catch (JSONException e) {
            e.printStackTrace();
            myCallBack.fail(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            myCallBack.fail(e.getMessage());
        }
    }

    private void scanPhoto(String imageFileName) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imageFileName);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a showing video. Otherwise the game receives "onAndroidBack" with
        // "{}". super is never called, so the back key alone never finishes the activity.
        if (this.videoDialog != null && this.videoDialog.isShowing()) {
            videoDialog.onClose();
            videoDialog = null;
        } else {
            this.nativeAndroid.callExternalInterface("onAndroidBack", "{}");
        }
    }

    /**
     * Result pair for screenshot saving. success may throw JSONException, which savePicFile routes
     * to fail.
     */
    public interface MyCallBack {
        void success(JSONObject ret) throws JSONException;

        void fail(String result);
    }

    /**
     * Synthesizes a press and release at (x, y), with the release timestamp 1000 ms after the
     * press. They are fed straight to the view's onTouchEvent rather than dispatched through the
     * window, and both events are recycled afterwards.
     */
    private void simulateClick(View v, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        final MotionEvent evt1 = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        downTime += 1000;
        final MotionEvent evt2 = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, x, y, 0);
        v.onTouchEvent(evt1);
        v.onTouchEvent(evt2);
        evt1.recycle();
        evt2.recycle();
    }

    private void getAllViews() {

        List<View> list = getAllChildViews(this.getWindow().getDecorView());
        Log.d("getAllViews", "" + list.size());
        // Walks the list from its end, so it finds the Button that comes last in depth-first order
        // and clicks only that one, at its top-left corner.
        for (int i = (list.size() - 1); i >= 0; i--) {
            View v = list.get(i);
            if (v instanceof Button) {
                simulateClick(v, 0, 0);
                break;
            }
        }
    }

    /**
     * Pre-order depth-first walk that excludes the starting view. For example, a root with
     * children A (which contains B) and C gives [A, B, C]. A view that is not a ViewGroup gives an
     * empty list.
     */
    private List<View> getAllChildViews(View view) {
        List<View> allchildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild);
                allchildren.addAll(getAllChildViews(viewchild));
            }
        }
        return allchildren;
    }
}
