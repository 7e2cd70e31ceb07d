/*
 * Bridges JavaScript calls from a Cordova web view to native account, social-sharing, analytics
 * and screenshot features. execute dispatches on the action name. Account actions call
 * MelbeRixAccount with a listener that completes the CallbackContext, while the captcha, finish
 * and visibility actions post a Message to MainActivity's handler. QQ and Qzone shares and
 * screenshot saves decode a base64 image, write it under the external Pictures folder on the UI
 * thread, then report or share the file, whereas WeChat shares send the decoded bitmap directly.
 * Several actions park their CallbackContext in the shared callBack field, which handler messages,
 * share listeners and the permission result later complete; when storage permission is missing,
 * the action and arguments are saved and replayed through execute once granted.
 */
package cn.melberix.codearena;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import cn.melberix.android.account.MelbeRixAccount;
import cn.melberix.android.account.bean.UserInfoVO;
import cn.melberix.android.account.listener.NetResultListener;
import cn.melberix.android.account.util.LogUtils;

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

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MelbeRixSdkPlugin extends CordovaPlugin {

    /**
     * Request code passed with all three storage-permission requests; onRequestPermissionResult
     * does not check it, so any granted request replays whatever action was saved last.
     */
    public static final int SAVE_SCREENSHOT_SEC = 0;
    public static final int SAVE_SCREENSHOT_URI_SEC = 1;
    /**
     * Integer sent as the error payload when any requested permission comes back denied.
     */
    public static final int PERMISSION_DENIED_ERROR = 20;
    /**
     * Permissions requested before the QQ, Qzone and save actions write an image under the
     * external Pictures folder.
     */
    protected final static String[] PERMISSIONS =
            {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int THUMB_SIZE = 150;
    /**
     * Action name and arguments held while a permission request is pending, so
     * onRequestPermissionResult can rerun execute with exactly the same input.
     */
    private String mAction;
    private JSONArray mArgs;
    /**
     * Set to the latest plugin instance in pluginInitialize, giving other classes a static way to
     * reach this plugin and its handler.
     */
    public  static  MelbeRixSdkPlugin instance;

    /**
     * WeChat API registered once in pluginInitialize; used for the install check and for sending
     * image shares.
     */
    private IWXAPI mWxApi;

    /**
     * QQ SDK entry point created in pluginInitialize; used for the install check and for QQ and
     * Qzone shares.
     */
    private Tencent mTencent;

    /**
     * Completes the stored callBack from messages posted to this handler: Fail sends obj as an
     * error, success sends it as a result, and other what values are ignored. obj must be a
     * JSONObject or the cast throws, and callBack must already have been stored by an earlier
     * action.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msgRet) {
            switch (msgRet.what) {
                //没有获取到
                case AppConstants.Fail:{
                    callBack.error((JSONObject)msgRet.obj);
                   break;
                }
                case AppConstants.success:{
                    callBack.success((JSONObject)msgRet.obj);
                    break;
                }
                default: {
                    break;
                }
            }


            super.handleMessage(msgRet);
        }
    };

    @Override
    protected  void pluginInitialize () {
        super.pluginInitialize();
        //设置静态实例
        instance =   this;

        //设置context
        MainActivity activity = (MainActivity) this.cordova.getActivity();
        //设置qq的上下文
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        // registerApp binds the app ID to the WeChat API here, before any share request is sent
        // through mWxApi.
        mWxApi =  WXAPIFactory.createWXAPI(activity.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
    };

    /**
     * The single pending callback shared by handler messages, share listeners, saveScreenshot
     * results and permission replay; each action that stores it replaces the one stored before.
     */
    private CallbackContext callBack;

    /**
     * 执行插件方法
     *
     * @param action          方法
     * @param args            参数
     * @param callbackContext 回调
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.e("execute", action);
        String indetity = "";
        String password = "";
        String phoneNumber = "";
        String captcha = "";
        if ("loginByPhone".equals(action)) {
            return true;
        }else  if ("getPhoneLoginCaptcha".equals(action)) {
            // Forwards the phone number to MainActivity's handler instead of calling the account
            // API here; callBack is stored so a later Fail or success message on this plugin's
            // handler can answer the call.
            phoneNumber = args.getString(0);
            //发送参数到android主页面
            Message message = Message.obtain();
            message.what = AppConstants.PhoneLoginCaptcha;
            message.obj = phoneNumber;
            callBack = callbackContext;
            MainActivity activity = (MainActivity)this.cordova.getActivity();
            activity.handler.sendMessage(message);
            return true;
        }else if ("loginByPassword".equals(action)) {
            // Arguments are read by position: index 0 is the account identity and 1 the password;
            // a missing index throws JSONException out of execute.
            indetity = args.getString(0);
            password = args.getString(1);
            loginByPassword(indetity, password, callbackContext);
            return true;
        }else if ("phoneRegister".equals(action)) {
             phoneNumber = args.getString(0);
             captcha = args.getString(1);
            phoneRegister(phoneNumber, captcha, callbackContext);
            return true;
        }
        else  if ("getPhoneRegisterCaptcha".equals(action)) {
            phoneNumber = args.getString(0);
            //发送参数到android主页面
            Message message = Message.obtain();
            message.what = AppConstants.PhoneRegisterCaptcha;
            message.obj = phoneNumber;
            callBack = callbackContext;
            MainActivity activity = (MainActivity)this.cordova.getActivity();
            activity.handler.sendMessage(message);
            return true;
        }
        else if ("loginByQQ".equals(action)) {
            Boolean isBind  = args.getBoolean(0);
            loginByQQ(isBind,callbackContext);
            return true;
        }
        else if ("loginByWechat".equals(action)) {
            Boolean isBind  = args.getBoolean(0);
            wechatLogin(isBind,callbackContext);
            return true;
        }
        else  if ("getCacheUserInfo".equals(action)) {
            getCacheUserInfo(callbackContext);
            return true;
        }
        else if ("getToken".equals(action)) {
            getToken(callbackContext);
            return true;
        }
        else if ("getChangePasswordCaptcha".equals(action)) {
             // The phone number is the only argument; the reply comes from
             // getChangePasswordCaptcha's listener.
             phoneNumber = args.getString(0);
            getChangePasswordCaptcha(phoneNumber, callbackContext);
            return true;
        }
        else if ("changePassWord".equals(action)) {
            // Arguments are phone number, new password and captcha, in that order.
            phoneNumber = args.getString(0);
            password = args.getString(1);
            String captach = args.getString(2);
            changePassWord(phoneNumber, password, captach, callbackContext);
            return true;
        }
        else if ("logout".equals(action)) {
            logout(callbackContext);
            return true;
        }

        else if ("showToast".equals(action)) {
            // The toast is shown and success returned immediately with no payload.
            String msg = args.getString(0);
            showToast(msg);
            callbackContext.success();
            return true;
        }
        else if ("finishGame".equals(action)) {
            // Success is reported before the finishGame message is posted, so JavaScript is
            // answered whatever the activity then does with it.
            callbackContext.success();

            MainActivity activity = (MainActivity)this.cordova.getActivity();
            Message message = Message.obtain();
            message.what = AppConstants.finishGame;
            activity.handler.sendMessage(message);

            return true;
        }
        else if ("setViewVisibility".equals(action)) {

            //发送参数到android主页面
            MainActivity activity = (MainActivity)this.cordova.getActivity();
            // No arguments are forwarded; the stored callBack lets a later Fail or success message
            // on this plugin's handler reply.
            Message message = Message.obtain();
            message.what = AppConstants.SetViewVisibility;
            callBack = callbackContext;
            activity.handler.sendMessage(message);
            return true;
        }else if ("shareQQ".equals(action)) {
            // QQ must be installed before anything is decoded or written; otherwise a toast is
            // shown and error 800035 is returned as a code/msg object.
            if (!checkQQInstall()){

                showToast("未安装QQ");
                callbackContext.error(getError("800035", "未安装QQ"));
                return  true;
            }
            // With storage permission, the base64 image at argument index 3 is shared at once;
            // without it, the action and args are saved and the same call is replayed after the
            // user grants permission.
            if (PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String urlData = args.getString(3);
                callBack = callbackContext;
                onShareQQ(urlData);
            }
            else{
                mAction = action;
                mArgs = args;
                callBack = callbackContext;
                PermissionHelper.requestPermissions(this, SAVE_SCREENSHOT_SEC, PERMISSIONS);
            }

            return true;
        }else if ("shareQzone".equals(action)) {
            if (!checkQQInstall()){
                showToast("未安装QQ");
                callbackContext.error(getError("800035", "未安装QQ"));
                return  true;
            }
            // Same permission and replay flow as shareQQ; only the final share call differs.
            if (PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String urlData = args.getString(3);
                callBack = callbackContext;
                onShareQzone(urlData);
            }
            else{
                mAction = action;
                mArgs = args;
                callBack = callbackContext;
                PermissionHelper.requestPermissions(this, SAVE_SCREENSHOT_SEC, PERMISSIONS);
            }

            return true;
        }
        else if ("shareWechat".equals(action)) {
            // WeChat shares skip the storage permission check because onShareWechat sends the
            // decoded bitmap without writing a file.
            if (!checkWxInstall()){
                showToast("未安装微信");
                callbackContext.error(getError("800034", "未安装微信"));
                return  true;
            }
            String urlData = args.getString(3);
            // callBack is stored because onShareWechat reports its result through the shared field
            // rather than through callbackContext.
            callBack = callbackContext;
            onShareWechat(urlData);
            return true;
        }
        else if ("shareWechatFriend".equals(action)) {

            if (!checkWxInstall()){
                showToast("未安装微信");
                callbackContext.error(getError("800034", "未安装微信"));
                return  true;
            }
            String urlData = args.getString(3);
            callBack = callbackContext;
            onShareWechatGroup(urlData);
            return true;
        }
        else if ("getAndroidVersion".equals(action)) {

            // Reports SDK_INT only above API 22: for example API 23 yields 23, while API 22 or
            // lower yields 0, marking devices below the runtime-permission level.
            if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1){
                callbackContext.success(android.os.Build.VERSION.SDK_INT);
            }else{
                callbackContext.success(0);
            }

            return true;

        }


        else if ("saveScreenShot".equals(action)) {

            // Argument 0 is the base64 image and 1 the file name without extension; this action
            // always saves as PNG.
            if (PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String urlData = args.getString(0);
                String filename = args.getString(1);
                callBack = callbackContext;
                onSaveSreenShot(urlData,filename);}
            else{
                mAction = action;
                mArgs = args;
                callBack = callbackContext;
                PermissionHelper.requestPermissions(this, SAVE_SCREENSHOT_SEC, PERMISSIONS);
            }
            return true;
        }
        else if ("gioTrace".equals(action)) {
            // Sends an analytics event named by argument 0 with the JSON object at index 1 as its
            // data; no result is sent back to JavaScript.
            String e = args.getString(0);
            JSONObject param = args.getJSONObject(1);
            System.out.println("gioTrace" + e);
            GrowingIO.getInstance().track(e,param);
            return true;
        }
        else if ("gioSetUserId".equals(action)) {
            // Setting or clearing the GrowingIO user id likewise returns true without calling the
            // callback.
            String id = args.getString(0);
            System.out.println("gioSetUserId" + id);
            GrowingIO.getInstance().setUserId(id);
            return true;
        }
        else if ("gioclearUserId".equals(action)) {
            GrowingIO.getInstance().clearUserId();
            return true;
        }else if ("openUpdateUrl".equals(action)) {
            // Opens the URL with an ACTION_VIEW intent, leaving the choice of app to the system;
            // no callback is sent.
            String url = args.getString(0);
            Uri uri = Uri.parse(url);
            Intent intentToBrowser = new Intent("android.intent.action.VIEW",uri);
            MainActivity activity = (MainActivity)this.cordova.getActivity();
            activity.startActivity(intentToBrowser);
            return true;
        }
        // Unknown actions return false, which Cordova reports to JavaScript as an invalid action.
        return false;
    }


    /**
     * 手机登陆
     *
     * @param phoneNumber
     * @param captcha
     * @param callbackContext
     */

    private void loginByPhone(String phoneNumber, String captcha, final CallbackContext callbackContext) throws JSONException {
        MelbeRixAccount.phoneLogin(phoneNumber, captcha, new NetResultListener<UserInfoVO>() {
            @Override
            public void onSuccess(UserInfoVO userInfoVO) {
                try {
                    JSONObject ret = getUserInfo(userInfoVO);
                    callbackContext.success(ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                LogUtils.d("code:" + code + "-msg:" + msg);
                callbackContext.error(code);

            }
        });

    }

    /**
     * On failure only the bare code string is returned, unlike loginByPassword, which wraps code
     * and msg in an object.
     */
    private void phoneRegister(String phoneNumber, String captcha, final CallbackContext callbackContext) {
        MelbeRixAccount.phoneRegister(phoneNumber, captcha, new NetResultListener<UserInfoVO>() {
            @Override
            public void onSuccess(UserInfoVO userInfoVO) {
                try {
                    JSONObject ret = getUserInfo(userInfoVO);
                    callbackContext.success(ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                callbackContext.error(code);
            }
        });

    }


    /**
     * Success returns the profile JSON built by getUserInfo; failure returns a {code, msg} object
     * from getError.
     */
    private void loginByPassword(String indetity, String password, final CallbackContext callbackContext) {
        MelbeRixAccount.accountLogin(indetity, password, new NetResultListener<UserInfoVO>() {
            @Override
            public void onSuccess(UserInfoVO userInfoVO) {
                try {
                    JSONObject ret = getUserInfo(userInfoVO);
                    callbackContext.success(ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                LogUtils.d("code:" + code + "-msg:" + msg);
                try {
                    callbackContext.error(getError(""+code, msg));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Maps the account object to the JSON shape JavaScript receives, {nickName, sex, id,
     * avatar_url, token}; the token is read from MelbeRixAccount at call time, not from
     * userInfoVO.
     */
    public JSONObject getUserInfo( UserInfoVO userInfoVO) throws JSONException{
        JSONObject ret = new JSONObject();
        ret.put("nickName",userInfoVO.getNickname());
        ret.put("sex",userInfoVO.getSex());
        ret.put("id",userInfoVO.getId());
        ret.put("avatar_url",userInfoVO.getAvatar_url());
        ret.put("token",MelbeRixAccount.getAccountToken());

        return  ret;
    }


    /**
     * Builds the {code, msg} error object used by most failure paths; the code is stored as given,
     * which is why callers pass ""+code.
     */
    public JSONObject getError(String code , String msg) throws JSONException{
        JSONObject ret = new JSONObject();
        ret.put("code",code);
        ret.put("msg",msg);
        return ret;
    }



    /**
     * 查询缓存中用户信息
     *
     * @param callbackContext
     */
    private void getCacheUserInfo(final CallbackContext callbackContext) {


        // Only a logged-in session triggers a detail fetch; when not logged in, and also when the
        // fetch returns null, error code 800002 with an empty msg is returned.
        if (MelbeRixAccount.isLogin()) {
            MelbeRixAccount.getDetailUserInfo(new NetResultListener<UserInfoVO>() {
                @Override
                public void onSuccess(UserInfoVO userInfoVO) {
                    try {
                        if (userInfoVO == null) {
                            callbackContext.error(getError("800002",""));
                        } else {
                            JSONObject ret = getUserInfo(userInfoVO);
                            callbackContext.success(ret);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    try {
                        callbackContext.error(getError(""+code,msg));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {

            try {
                callbackContext.error(getError("800002",""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    private  void showToast(String msg){
        MainActivity activity = (MainActivity) this.cordova.getActivity();

        // Shows msg through ToastUtil on the application context; used by the showToast action and
        // by the QQ and WeChat install checks.
        ToastUtil.showToast(activity.getApplicationContext(), msg);
    }

    /**
     * 查询缓存Token
     *
     * @param callbackContext
     */

    private void getToken(final CallbackContext callbackContext) {
       // Returns whatever token MelbeRixAccount currently holds as a plain string result.
       callbackContext.success(MelbeRixAccount.getAccountToken());

    }


    private void loginByQQ(Boolean isBind, final CallbackContext callbackContext) {
        MainActivity activity = (MainActivity) this.cordova.getActivity();
        // QQ login is given the activity itself; success returns the getUserInfo profile, and
        // failure carries only the code with an empty msg.
        MelbeRixAccount.loginByQQ(activity, new NetResultListener<UserInfoVO>() {
            @Override
            public void onSuccess(UserInfoVO userInfoVO) {
                try {
                    JSONObject ret = getUserInfo(userInfoVO);
                    //是否为绑定功能
                    if (isBind) {


                    } else {

                    }
                    callbackContext.success(ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                try {
                    callbackContext.error(getError(""+code,""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 微信登录
     *
     * @param isBind
     * @param callbackContext
     */


    private void wechatLogin(Boolean isBind, CallbackContext callbackContext) {
        MainActivity activity = (MainActivity) this.cordova.getActivity();
        // Unlike loginByQQ, the success path does not use userInfoVO but calls getCacheUserInfo,
        // so the reply comes from a fresh detail fetch, or error 800002 if the account is not
        // logged in.
        MelbeRixAccount.loginByWeChat(activity.getBaseContext(), new NetResultListener<UserInfoVO>() {
            @Override
            public void onSuccess(UserInfoVO userInfoVO) {
                if (isBind) {

                } else {

                }
                getCacheUserInfo(callbackContext);
            }

            @Override
            public void onFailure(String code, String msg) {
                try {
                    callbackContext.error(getError(code,msg));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    private void changePassWord(String phoneNumber, String passWord, String captcha, final CallbackContext callbackContext) {
        // On success JavaScript receives {code: "0"} instead of the result string from the account
        // API.
        MelbeRixAccount.changePassword(phoneNumber, passWord, captcha, new NetResultListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject  ret = new JSONObject();
                    ret.put("code","0");
                    callbackContext.success(ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                try {
                    JSONObject ret = getError(code,msg);
                    callbackContext.error(ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void getChangePasswordCaptcha(String phoneNumber, final CallbackContext callbackContext) {
        MelbeRixAccount.getChangePasswordCaptcha(phoneNumber, new NetResultListener<String>() {
            @Override
            public void onSuccess(String result) {
                // Captcha requests succeed with no payload; failures return a {code, msg} object.
                callbackContext.success();
            }

            @Override
            public void onFailure(String code, String msg) {
                try {
                    callbackContext.error(getError(code,msg));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void logout( CallbackContext callbackContext) {
        // Success with the literal string "logout" is sent right after MelbeRixAccount.logout
        // returns.
        MelbeRixAccount.logout();
        callbackContext.success("logout");
    }

    /**
     * 授权结果：允许后重新执行等待授权的方法，拒绝则回调错误
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // A single denied result fails the whole request with PERMISSION_DENIED_ERROR; if all are
        // granted, or grantResults is empty, the saved action is replayed through execute with the
        // same args and callback.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                callBack.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, PERMISSION_DENIED_ERROR));
                return;
            }
        }
        execute(mAction, mArgs, callBack);
    }

    @Override
    public Boolean shouldAllowRequest(String url) {

        // Returning null gives no opinion, leaving the URL decision to other plugins and Cordova's
        // default policy.
        return null;
    }

    /**
     * Always saves as PNG; quality 100 is passed along but only the jpg path reads it. The
     * callback result holds filePath and goes straight to the stored callBack.
     */
    private void onSaveSreenShot( String urlData, String filename)
    {
            String format = "png";
            Integer quality = 100;
            MainActivity activity = (MainActivity) this.cordova.getActivity();
        try {
            saveScreenshot(urlData, format, quality, filename, new MyCallBack() {
                public void success(JSONObject ret) {
                    //这个回调函数将会执行

                    callBack.success(ret);
                }
                @Override
                public void fail(String result) {
                    callBack.error(result);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private  boolean checkQQInstall(){

        MainActivity activity = (MainActivity) this.cordova.getActivity();
        // Checks for QQ through the Tencent SDK using the activity's base context.
        return  mTencent.isQQInstalled(activity.getBaseContext());

    }


    private  boolean checkWxInstall(){

        return mWxApi.isWXAppInstalled();

    }


    private  void onShareQQ( String urlData)
    {
        // The image is first written as Pictures/screenshot.png, replacing any earlier file of
        // that name, because the QQ share below takes a local file path (imageLocalUrl) rather
        // than bitmap data.
        String format = "png";
        String fileName = "screenshot";
        Integer quality = 100;
        MainActivity activity = (MainActivity) this.cordova.getActivity();
        try {
            saveScreenshot(urlData, format, quality, fileName, new MyCallBack() {
                public void success(JSONObject ret) {
                    //这个回调函数将会执行

                    try {
                        String filePath = ret.getString("filePath");
                        Bundle params = new Bundle();
                        // These keys and values are the parameters handed to shareToQQ; this block
                        // differs from onShareQzone only in cflag.
                        params.putInt("req_type", 5);
                        params.putString("imageLocalUrl", filePath);
                        params.putString("appName", "测试应用222222");
                        params.putInt("cflag", 0);
                        mTencent.shareToQQ(activity, params, new IUiListener() {
                            @Override
                            public void onComplete(Object o) {

                                // Completion returns the saveScreenshot result with filePath; an
                                // error and a cancel both send the same "fail" string.
                                callBack.success(ret);
                            }

                            @Override
                            public void onError(UiError uiError) {

                                callBack.error("fail");

                            }

                            @Override
                            public void onCancel() {
                                callBack.error("fail");
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void fail(String result) {
                    callBack.error(result);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private  void onShareQzone( String urlData)
    {
        String format = "png";
        String fileName = "screenshot";
        Integer quality = 100;
        MainActivity activity = (MainActivity) this.cordova.getActivity();

        try {
            saveScreenshot(urlData, format, quality, fileName, new MyCallBack() {
                public void success(JSONObject ret) {
                    //这个回调函数将会执行

                    try {
                        String filePath = ret.getString("filePath");
                        Bundle params = new Bundle();
                        params.putInt("req_type", 5);
                        params.putString("imageLocalUrl", filePath);
                        params.putString("appName", "测试应用222222");
                        // cflag is the only value that differs from onShareQQ; the rest of the
                        // flow is identical.
                        params.putInt("cflag", 1);
                        mTencent.shareToQQ(activity, params, new IUiListener() {
                            @Override
                            public void onComplete(Object o) {

                                callBack.success(ret);
                            }

                            @Override
                            public void onError(UiError uiError) {
                                callBack.error("fail");

                            }
                            @Override
                            public void onCancel() {

                                callBack.error("fail");
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void fail(String result) {
                    callBack.error(result);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Decodes the base64 image and sends it to a WeChat chat (WXSceneSession); onShareWechatGroup
     * is identical except that it posts to the timeline scene.
     */
    private void onShareWechat(String imgData) {

        MainActivity activity = (MainActivity) this.cordova.getActivity();
        Bitmap bmp = base64ToBitmap(imgData);
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // 设置缩略图
        int WX_THUMB_SIZE = 120;
        // The thumbnail is forced to 120x120, so non-square images are stretched; the full bitmap
        // is recycled only after both the image object and the thumbnail were made from it.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Success is reported once the request is handed to sendReq, not when the user finishes
        // sharing in WeChat.
        mWxApi.sendReq(req);

        // 返回成功
        callBack.success();
    }
    private void onShareWechatGroup(String imgData) {

        MainActivity activity = (MainActivity) this.cordova.getActivity();
        Bitmap bmp = base64ToBitmap(imgData);
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // 设置缩略图
        int WX_THUMB_SIZE = 120;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction =  buildTransaction("img");
        req.message = msg;
        // WXSceneTimeline is the only difference from onShareWechat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        mWxApi.sendReq(req);

        // 返回成功
        callBack.success();
    }

    /**
     * Encodes the bitmap as PNG; the quality value 100 is ignored by PNG compression, so the
     * output is lossless.
     */
    private byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }




    private String buildTransaction(final String type) {
        // Makes a transaction id of "img" followed by the current millisecond count; a null type
        // gives the count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    public Bitmap base64ToBitmap(String base64Data) {
        // Only this exact PNG data-URL prefix is stripped, so other input must be plain base64.
        // Base64.decode throws IllegalArgumentException on invalid text, and decodeByteArray
        // returns null when the bytes are not an image.
        String tmpUrl = base64Data.replace("data:image/png;base64,", "");
        byte[] bytes = Base64.decode(tmpUrl, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public void saveScreenshot(String urlData, String mFormat,
                                       Integer mQuality, String mFileName, MyCallBack myCallBack) throws JSONException {
        System.out.println(urlData);
        // Decoding runs on the calling thread; the file write is posted to the UI thread, so
        // myCallBack fires later, after this method has returned.
        final Bitmap bitmap = base64ToBitmap(urlData);
        System.out.println("execute：saveScreenshot 11111");
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                savePicFile(bitmap, mFormat, mFileName, mQuality, myCallBack);
            }
        });
    }
    /**
     * Writes the bitmap to Pictures/<fileName>.<format> under external storage and reports
     * {filePath, bitmap} to myCallBack; an IOException or JSONException becomes fail with the
     * exception message.
     */
    private void savePicFile(Bitmap bitmap, String format, String fileName, Integer quality,MyCallBack myCallBack) {
        FileOutputStream fos;
        try {
            int i = 100;
            File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File f = new File(folder, fileName + '.' + format);
            // Rejects names that resolve outside the folder: for fileName "../shot" the canonical
            // path ends in /shot.png beside Pictures, does not start with the Pictures path plus a
            // separator, and fail is called before any file is opened.
            if (!f.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                myCallBack.fail("invalid file name");
                return;
            }

             fos = new FileOutputStream(f);
            // png ignores quality and uses 100; jpg uses quality, or 100 when it is null; any
            // other format creates the file without writing image data.
            if (format.equals("png")) {
                //透明背景使用png
                bitmap.compress(Bitmap.CompressFormat.PNG, i, fos);
            } else if (format.equals("jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG,quality != null ? quality : i,fos);
            }

            JSONObject jsonRes = new JSONObject();
            jsonRes.put("filePath",f.getAbsolutePath());
            jsonRes.put("bitmap",bitmap);

            // The media scanner broadcast makes the new file visible to gallery apps.
            scanPhoto(f.getAbsolutePath());
            fos.close();
            System.out.println("execute：saveScreenshot success");

            webView.getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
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
        cordova.getActivity().sendBroadcast(mediaScanIntent);
    }


    /**
     * Result hook for saveScreenshot: success receives {filePath, bitmap}, fail receives an error
     * message string.
     */
    public interface MyCallBack {
        void success(JSONObject o);
        void fail(String  result);
    }
}
