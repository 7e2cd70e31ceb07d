/*
 * Runs the client side of a user-account service: registration, phone-code, password, WeChat and
 * QQ login, binding and unbinding, password and profile changes, logout, and reads of the cached
 * session. Nearly every public method fills a request bean from its arguments and hands it to
 * AccountRequest, together with the caller's success and failure listeners, so results arrive
 * asynchronously through those listeners. Sending a code for register, login or password reset is
 * the exception: it first asks the server for a rule, may run a GeetestRequest or
 * WaterproofWallRequest verification, exchanges that for a ticket and only then sends the code.
 * Shared state is kept in PlatformConfig, HttpControl and the manager singletons, and
 * Builder.build must run before any request so that the pid and environment are already stored.
 */
package cn.melberix.android.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import cn.melberix.android.account.bean.AccountLoginResultVO;
import cn.melberix.android.account.bean.ActiveEmailVO;
import cn.melberix.android.account.bean.AuthResultVO;
import cn.melberix.android.account.bean.BindPhoneVO;
import cn.melberix.android.account.bean.BindStatusVO;
import cn.melberix.android.account.bean.CaptchaCodeVO;
import cn.melberix.android.account.bean.CheckoutCaptcha;
import cn.melberix.android.account.bean.CodeLoginResultVO;
import cn.melberix.android.account.bean.CodeRegisterVO;
import cn.melberix.android.account.bean.EmailRegisterVO;
import cn.melberix.android.account.bean.LoginUserInfoVO;
import cn.melberix.android.account.bean.NoaheduLoginResultVO;
import cn.melberix.android.account.bean.NoaheduLoginVO;
import cn.melberix.android.account.bean.OauthActivateVO;
import cn.melberix.android.account.bean.OauthCaptchaVO;
import cn.melberix.android.account.bean.PasswordByAccountsVO;
import cn.melberix.android.account.bean.PasswordByPhoneVO;
import cn.melberix.android.account.bean.PasswordFirstVO;
import cn.melberix.android.account.bean.QQLoginResultVO;
import cn.melberix.android.account.bean.ResetPasswordVO;
import cn.melberix.android.account.bean.TeacherUpdatePasswordVO;
import cn.melberix.android.account.bean.TicketCheckoutVO;
import cn.melberix.android.account.bean.TicketVo;
import cn.melberix.android.account.bean.UpdataPhoneCaptchaVO;
import cn.melberix.android.account.bean.UpdateBindPhoneVO;
import cn.melberix.android.account.bean.UpdateInformationVO;
import cn.melberix.android.account.bean.UserInfoVO;
import cn.melberix.android.account.bean.UsernameVO;
import cn.melberix.android.account.bean.WechatLoginResultVO;
import cn.melberix.android.account.listener.NetFailResultListener;
import cn.melberix.android.account.listener.NetSuccessResultListener;
import cn.melberix.android.account.listener.UserInfoListener;
import cn.melberix.android.account.net.AccountRequest;
import cn.melberix.android.account.net.HttpControl;
import cn.melberix.android.account.util.DeviceInformationUtil;
import cn.melberix.android.account.util.GeetestRequest;
import cn.melberix.android.account.util.LogUtils;
import cn.melberix.android.account.util.PlatformConfig;
import cn.melberix.android.account.util.QQManager;
import cn.melberix.android.account.util.WaterproofWallRequest;
import cn.melberix.android.account.util.WechatManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class holds no fields of its own; the session, pid, environment
 * and app keys all live in PlatformConfig, which the nested Builder fills and the getters below
 * read.
 */
@SuppressWarnings("unused")
public class MelbeRixAccount {
    /**
     * 注册alert
     */
    public static final int REGISTER = 1;
    /**
     * 登录alert
     */
    public static final int LOGIN = 2;

    /**
     * REGISTER, LOGIN and RESET_PASSWORD are the only type codes that the public code-sending
     * methods pass to captchaRule, and switchCaptchaType maps each one to its own send request.
     */
    public static final int RESET_PASSWORD = 3;

    /**
     * Provider value in the captcha-rule response that sends the flow to the GeetestRequest
     * verification before a code is sent.
     */
    public static final String GEETEST = "GEETEST";

    /**
     * Provider value in the captcha-rule response that sends the flow to the WaterproofWallRequest
     * verification before a code is sent.
     */
    public static final String WATERPROOF_WALL = "WATERPROOF_WALL";

    /**
     * JSON key of the ticket that is read straight from the rule response when the provider
     * matches neither verification constant.
     */
    public static final String TICKET = "ticket";

    /**
     * JSON key read first from the captcha-rule response; its value picks the verification branch
     * in switchCaptchaRule.
     */
    public static final String PROVIDER = "provider";

    /**
     * Static factory named like the nested class; each call returns a fresh Builder, so settings
     * made on one builder never reach another.
     */
    public static Builder Builder() {
        return new Builder();
    }

    /**
     * 砖块平台登录-游客模式
     *
     * @param loginVO                参数{@link NoaheduLoginVO}
     * @param successResultListener  登录成功回调{@link NetSuccessResultListener}
     * @param netFailResultListener 失败回调{@link NetFailResultListener}
     */
    public static void noaheduLogin(NoaheduLoginVO loginVO,
                                    NetSuccessResultListener<NoaheduLoginResultVO> successResultListener,
                                    NetFailResultListener netFailResultListener) {
        // Overwrites the pid on the caller's own object with the configured one, so any pid the
        // caller set is replaced; this needs Builder.build to have stored the pid beforehand.
        loginVO.setPid(PlatformConfig.getPID());
        AccountRequest.noaheduLogin(loginVO, successResultListener, netFailResultListener);
    }

    /**
     * 手机注册
     *
     * @param phone_number           手机号
     * @param captcha                验证码
     * @param successResultListener  登录成功回调{@link NetSuccessResultListener}
     * @param netFailResultListener 失败回调{@link NetFailResultListener}
     */
    public static void phoneRegister(String phone_number, String captcha,
                                     NetSuccessResultListener<CodeLoginResultVO> successResultListener,
                                     NetFailResultListener netFailResultListener) {
        // Short form that registers with no default password and toCreation set to false.
        phoneRegister(phone_number, captcha, null, false, successResultListener, netFailResultListener);
    }

    /**
     * 手机注册
     *
     * @param phone_number           手机号
     * @param captcha                验证码
     * @param toCreation             是否去编程，false不去编程
     * @param successResultListener  登录成功回调{@link NetSuccessResultListener}
     * @param netFailResultListener 失败回调{@link NetFailResultListener}
     */
    public static void phoneRegister(String phone_number, String captcha, Boolean toCreation,
                                     NetSuccessResultListener<CodeLoginResultVO> successResultListener,
                                     NetFailResultListener netFailResultListener) {
        // Defaults the password to null. A call that passes a literal null as the third argument
        // matches both this overload and the String one, so it does not compile without a cast.
        phoneRegister(phone_number, captcha, null, toCreation, successResultListener, netFailResultListener);
    }

    /**
     * 手机注册
     *
     * @param phone_number           手机号
     * @param captcha                验证码
     * @param password               默认密码
     * @param successResultListener  登录成功回调{@link NetSuccessResultListener}
     * @param netFailResultListener 失败回调{@link NetFailResultListener}
     */
    public static void phoneRegister(String phone_number, String captcha, String password,
                                     NetSuccessResultListener<CodeLoginResultVO> successResultListener,
                                     NetFailResultListener netFailResultListener) {
        // Keeps the caller's password and fixes toCreation to false.
        phoneRegister(phone_number, captcha, password, false, successResultListener, netFailResultListener);
    }

    /**
     * 手机注册
     *
     * @param phone_number           手机号
     * @param captcha                验证码
     * @param password               默认密码
     * @param toCreation             是否去编程，false不去编程
     * @param successResultListener  登录成功回调{@link NetSuccessResultListener}
     * @param netFailResultListener 失败回调{@link NetFailResultListener}
     */
    public static void phoneRegister(String phone_number, String captcha, String password, Boolean toCreation,
                                     NetSuccessResultListener<CodeLoginResultVO> successResultListener,
                                     NetFailResultListener netFailResultListener) {
        // All the phone-registration overloads end up here, so this is the only place the
        // registration bean is built.
        CodeRegisterVO codeRegisterVO = new CodeRegisterVO();
        codeRegisterVO.setCaptcha(captcha);
        codeRegisterVO.setPhone_number(phone_number);
        // The pid is taken from PlatformConfig, not from the caller, the same way noaheduLogin and
        // emailRegister do it.
        codeRegisterVO.setPid(PlatformConfig.getPID());
        codeRegisterVO.setPassword(password);
        // toCreation goes through as a Boolean object, so a null passed to the Boolean overload
        // reaches AccountRequest unchanged.
        AccountRequest.registerByPhone(codeRegisterVO, toCreation, successResultListener, netFailResultListener);
    }

    /**
     * 获取注册codeVO
     *
     * @param context                context
     * @param phone_number           手机号
     * @param netSuccessResultListener  成功回调{@link NetSuccessResultListener}
     * @param netFailResultListener 失败回调{@link NetFailResultListener}
     */
    public static void getRegisterCaptcha(Context context, String phone_number,
                                          NetSuccessResultListener<String> netSuccessResultListener,
                                          NetFailResultListener netFailResultListener) {
        // Register codes go through the rule and verification flow in captchaRule, not straight to
        // a send request.
        captchaRule(context, phone_number, netSuccessResultListener, netFailResultListener, REGISTER);
    }

    /**
     * 获取登录codeVO
     *
     * @param context                context
     * @param phone_number           手机号
     * @param netSuccessResultListener  成功回调{@link NetSuccessResultListener}
     * @param netFailResultListener 失败回调{@link NetFailResultListener}
     */
    public static void getLoginCaptcha(Context context, String phone_number,
                                       NetSuccessResultListener<String> netSuccessResultListener,
                                       NetFailResultListener netFailResultListener) {
        // Same flow as getRegisterCaptcha; only the LOGIN type code differs, and switchCaptchaType
        // uses it to choose the login send request.
        captchaRule(context, phone_number, netSuccessResultListener, netFailResultListener, LOGIN);
    }

    /**
     * 登录/注册判断验证发送规则
     *
     * @param context                context
     * @param phone_number           手机号
     * @param netSuccessResultListener  获取验证码成功回调{@link NetSuccessResultListener}
     * @param netFailResultListener 失败回调{@link NetFailResultListener}
     */
    private static void captchaRule(Context context, String phone_number,
                                    NetSuccessResultListener<String> netSuccessResultListener,
                                    NetFailResultListener netFailResultListener, int type) {
        // The bean is created once and captured by every later lambda, so the same phone number
        // reaches whichever send request finally runs, even after a verification round trip.
        CaptchaCodeVO registerCodeVO = new CaptchaCodeVO();
        registerCodeVO.setPhone_number(phone_number);
        // The rule request always comes first; no code is sent until its response has been parsed,
        // and a failure of the rule request itself goes straight to netFailResultListener.
        AccountRequest.captchaRule(response -> {
            try {
                // The raw response bytes are decoded with the platform default charset and handed
                // over as JSON text; the rule body is read only once, here.
                String json = new String(response.bytes());
                switchCaptchaRule(registerCodeVO, json, context, type, netSuccessResultListener, netFailResultListener);
            } catch (IOException e) {
                LogUtils.e(e.getMessage());
                // A body that cannot be read ends the flow. The failure listener gets a fixed code
                // and message, no code is sent and the success listener is never called.
                netFailResultListener.onFailure("800003", "网络错误，请检查您的网络设置");
            }
        }, netFailResultListener);

    }

    /**
     * Routes on the provider field of the rule response. For example {"provider":"GEETEST"} runs
     * byGeetest, {"provider":"X","ticket":"t1"} sends the code at once with ticket t1, and a body
     * with no provider key throws and falls back to an empty ticket.
     */
    private static void switchCaptchaRule(CaptchaCodeVO registerCodeVO, String json, Context context, int type,
                                          NetSuccessResultListener<String> netSuccessResultListener,
                                          NetFailResultListener netFailResultListener) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws JSONException when the key is missing or cannot be read as a
            // string, and control then drops to the catch block below.
            String provider = jsonObject.getString(PROVIDER);
            LogUtils.d(provider);
            switch (provider) {
                case GEETEST:
                    byGeetest(context, type, registerCodeVO, netSuccessResultListener, netFailResultListener);
                    break;
                case WATERPROOF_WALL:
                    bytWaterproofWall(context, type, registerCodeVO, netSuccessResultListener, netFailResultListener);
                    break;
                default:
                    // For any other provider the ticket must already be present in the response;
                    // if it is missing, this line throws and the catch block sends with an empty
                    // ticket instead.
                    String ticket = jsonObject.getString(TICKET);
                    switchCaptchaType(ticket, type, registerCodeVO, netSuccessResultListener, netFailResultListener);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON parse error does not reach the failure listener: the code request still goes
            // out, with "" as the ticket, and the server's response to that decides the outcome.
            switchCaptchaType("", type, registerCodeVO, netSuccessResultListener, netFailResultListener);
        }
    }

    /**
     * Adapter that runs the WaterproofWallRequest verification and then forwards the ticket it
     * yields to the send request chosen by type.
     */
    private static void bytWaterproofWall(Context context, int type, CaptchaCodeVO registerCodeVO,
                                          NetSuccessResultListener<String> netSuccessResultListener,
                                          NetFailResultListener netFailResultListener) {
        bytWaterproofWall(context, ticketVo -> {
            switchCaptchaType(ticketVo, type, registerCodeVO, netSuccessResultListener, netFailResultListener);
        }, netFailResultListener);
    }

    /**
     * 防水墙验证码请求逻辑
     */
    private static void bytWaterproofWall(Context context,
                                          NetSuccessResultListener<TicketVo> netSuccessResultListener,
                                          NetFailResultListener netFailResultListener) {
        // The verification hands back ticket, randstr and id, and AccountRequest.requestTicket
        // exchanges those for a TicketVo. In the shown code the failure listener is attached only
        // to that exchange.
        WaterproofWallRequest.getInstance().getWaterproofWall(context, (ticket, randstr, id) -> {
            AccountRequest.requestTicket(ticket, randstr, id, netSuccessResultListener, netFailResultListener);
        });
    }

    /**
     * Adapter like the WaterproofWallRequest one above, except that it runs the GeetestRequest
     * verification before the send request chosen by type.
     */
    private static void byGeetest(Context context, int type, CaptchaCodeVO registerCodeVO,
                                  NetSuccessResultListener<String> netSuccessResultListener,
                                  NetFailResultListener netFailResultListener) {
        byGeetest(context, ticketVo -> {
            switchCaptchaType(ticketVo, type, registerCodeVO, netSuccessResultListener, netFailResultListener);
        }, netFailResultListener);
    }

    /**
     * 极验验证码请求逻辑
     */
    private static void byGeetest(Context context, NetSuccessResultListener<TicketVo> netSuccessResultListener,
                                  NetFailResultListener netFailResultListener) {
        // The GeetestRequest result object is exchanged for a TicketVo by the requestTicket
        // overload that takes it; failures of that exchange go to netFailResultListener.
        GeetestRequest.getInstance().getGeetest(context, geetestVO -> {
            AccountRequest.requestTicket(geetestVO, netSuccessResultListener, netFailResultListener);
        });
    }

    /**
     * Unwraps the server-issued ticket string so that both verification branches share the same
     * type dispatch as the direct-ticket branch.
     */
    private static void switchCaptchaType(TicketVo ticketVo, int type, CaptchaCodeVO captchaCodeVO,
                                          NetSuccessResultListener<String> netSuccessResultListener,
                                          NetFailResultListener netFailResultListener) {
        switchCaptchaType(ticketVo.getTicket(), type, captchaCodeVO, netSuccessResultListener, netFailResultListener);
    }

    /**
     * 登录/注册判断验证码发送类型
     *
     * @param ticket                  ticket
     * @param type                    类型：注册1、登录2、重置密码3
     * @param captchaCodeVO           参数{@link CaptchaCodeVO}
     * @param netSuccessResultListener   成功回调{@link NetSuccessResultListener}
     * @param netFailResultListener  失败回调{@link NetFailResultListener}
     */
    private static void switchCaptchaType(String ticket, int type, CaptchaCodeVO captchaCodeVO,
                                          NetSuccessResultListener<String> netSuccessResultListener,
                                          NetFailResultListener netFailResultListener) {
        LogUtils.d("switchCaptchaType: type = " + type + "ticket = " + ticket);
        // Each public caller passes one of the three type constants; the ticket travels with the
        // phone bean so the server can tie the code request to the passed verification.
        switch (type) {
            case REGISTER:
                AccountRequest.sendRegisterCode(ticket, captchaCodeVO, netSuccessResultListener, netFailResultListener);
                break;
            case LOGIN:
                AccountRequest.sendLoginCode(ticket, captchaCodeVO, netSuccessResultListener, netFailResultListener);
                break;
            case RESET_PASSWORD:
                // The reset-password code is sent here; resetPassword later proves it through
                // checkoutResetTicket before the new password is set.
                AccountRequest.sendResetPasswordCaptcha(ticket, captchaCodeVO, netSuccessResultListener,
                                                        netFailResultListener);
                break;
        }
    }

    /**
     * 验证码登录
     *
     * @param phone_number           手机号
     * @param captcha                验证码
     * @param successResultListener  登录成功回调{@link NetSuccessResultListener}
     * @param netFailResultListener 网络请求失败回调{@link NetFailResultListener}
     */
    public static void loginByPhone(String phone_number, String captcha,
                                    NetSuccessResultListener<CodeLoginResultVO> successResultListener,
                                    NetFailResultListener netFailResultListener) {
        // Logs in with a code obtained through getLoginCaptcha; the phone and code go to
        // AccountRequest as plain strings, with no bean built.
        AccountRequest.loginByCode(phone_number, captcha, successResultListener, netFailResultListener);
    }

    /**
     * 账号登录
     *
     * @param identity              账号
     * @param password              密码
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void loginByAccount(String identity, String password,
                                      NetSuccessResultListener<AccountLoginResultVO> successResultListener,
                                      NetFailResultListener failResultListener) {

        // The first argument is passed to AccountRequest.loginByPassword as null, and the identity
        // and password as given.
        AccountRequest.loginByPassword(null, identity, password, successResultListener, failResultListener);
    }

    /**
     * 邮箱注册
     *
     * @param email                 邮箱
     * @param password              密码
     * @param language              激活邮件的语言：zh-CN，en-US
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void emailRegister(String email, String password, String language,
                                     NetSuccessResultListener<String> successResultListener,
                                     NetFailResultListener failResultListener) {
        // Email registration has no captcha step; only the bean with the configured pid is sent.
        EmailRegisterVO emailRegisterVO = new EmailRegisterVO();
        emailRegisterVO.setEmail(email);
        emailRegisterVO.setPassword(password);
        emailRegisterVO.setLanguage(language);
        emailRegisterVO.setPid(PlatformConfig.getPID());
        // The success result is a String, unlike the phone registration, which returns a
        // CodeLoginResultVO.
        AccountRequest.emailRegister(emailRegisterVO, successResultListener, failResultListener);
    }

    /**
     * 激活邮箱
     *
     * @param active_code           激活码
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void activeEmail(String active_code, NetSuccessResultListener<String> successResultListener,
                                   NetFailResultListener failResultListener) {
        ActiveEmailVO activeEmailVO = new ActiveEmailVO();
        activeEmailVO.setActive_code(active_code);
        // Wraps the activation code in its bean; the code comes from the activation email sent
        // after emailRegister.
        AccountRequest.activieEmail(activeEmailVO, successResultListener, failResultListener);
    }

    /**
     * 设置默认密码
     *
     * @param password              密码
     * @param confirm_password      确认密码
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void setDefaultPassword(String password, String confirm_password,
                                          NetSuccessResultListener<String> successResultListener,
                                          NetFailResultListener failResultListener) {

        PasswordFirstVO passwordFirstVO = new PasswordFirstVO();
        passwordFirstVO.setPassword(password);
        passwordFirstVO.setConfirm_password(confirm_password);
        // Both fields are sent as given; no local check compares password with confirm_password,
        // so a mismatch is left for the server to report.
        AccountRequest.setDefaultPassword(passwordFirstVO, successResultListener, failResultListener);
    }

    /**
     * 修改用户名
     *
     * @param username              用户名
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void changeUserName(String username, NetSuccessResultListener<AuthResultVO> successResultListener,
                                      NetFailResultListener failResultListener) {
        UsernameVO usernameVO = new UsernameVO();
        usernameVO.setUsername(username);
        // Success delivers an AuthResultVO, the same result type that bindPhone and
        // changeBindPhoneNumber return.
        AccountRequest.updateUsername(usernameVO, successResultListener, failResultListener);
    }

    /**
     * 获取修改密码验证码
     *
     * @param phone_number          手机号
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void getChangePasswordCaptcha(String phone_number,
                                                NetSuccessResultListener<String> successResultListener,
                                                NetFailResultListener failResultListener) {
        // Unlike register, login and reset codes, this code is sent directly, with no rule request
        // and no verification ticket.
        CaptchaCodeVO captchaCodeVO = new CaptchaCodeVO();
        captchaCodeVO.setPhone_number(phone_number);
        AccountRequest.sendUpdatePasswordCaptcha(captchaCodeVO, successResultListener, failResultListener);
    }

    /**
     * 通过手机号修改密码
     *
     * @param phone_number          手机号
     * @param newPassword           新密码
     * @param captcha               验证码
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void changePasswordByPhone(String phone_number, String newPassword, String captcha,
                                             NetSuccessResultListener<String> successResultListener,
                                             NetFailResultListener failResultListener) {
        // Phone-based change: the code from getChangePasswordCaptcha goes with the new password,
        // and no old password is needed.
        PasswordByPhoneVO passwordByPhoneVO = new PasswordByPhoneVO();
        passwordByPhoneVO.setPhone_number(phone_number);
        passwordByPhoneVO.setPassword(newPassword);
        passwordByPhoneVO.setCaptcha(captcha);
        // AccountRequest.updatePassword is overloaded, and the bean type chosen here (phone or
        // account) decides which request is made.
        AccountRequest.updatePassword(passwordByPhoneVO, successResultListener, failResultListener);
    }

    /**
     * 通过平台账号修改密码
     *
     * @param oldPassword           原密码
     * @param newPassword           新密码
     * @param confirm_password      确认密码
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void changePasswordByAccounts(String oldPassword, String newPassword, String confirm_password,
                                                NetSuccessResultListener<String> successResultListener,
                                                NetFailResultListener failResultListener) {
        // Account-based change: the old password proves the identity, with the new password and
        // its confirmation sent together.
        PasswordByAccountsVO passwordByAccountsVO = new PasswordByAccountsVO();
        passwordByAccountsVO.setConfirm_password(confirm_password);
        passwordByAccountsVO.setOld_password(oldPassword);
        passwordByAccountsVO.setPassword(newPassword);

        AccountRequest.updatePassword(passwordByAccountsVO, successResultListener, failResultListener);
    }

    /**
     * 修改账号信息
     *
     * @param updateInformationVO   参数{@link UpdateInformationVO}
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void changeAccountInfo(
            UpdateInformationVO updateInformationVO,
            NetSuccessResultListener<UserInfoVO> successResultListener,
            NetFailResultListener failResultListener) {
        // Passes the caller's bean through unchanged; success returns the refreshed UserInfoVO.
        AccountRequest.updateInformation(updateInformationVO, successResultListener, failResultListener);
    }

    /**
     * 第三方登录绑定用户手机号验证码
     *
     * @param oauth_ticket
     * @param phone_number
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void bindPhoneCaptchaByOauth(String oauth_ticket, String phone_number,
                                               NetSuccessResultListener<String> successResultListener,
                                               NetFailResultListener failResultListener) {
        // Sends a code for binding a phone to a third-party login; the oauth_ticket ties the code
        // to that pending login.
        OauthCaptchaVO oauthCaptchaVO = new OauthCaptchaVO();
        oauthCaptchaVO.setOauth_ticket(oauth_ticket);
        oauthCaptchaVO.setPhone_number(phone_number);

        AccountRequest.sendBindPhoneCodeByOauth(oauthCaptchaVO, successResultListener, failResultListener);
    }

    /**
     * 根据授权临时凭证激活授权登录,返回登录信息
     *
     * @param oauth_ticket          请求微信授权返回的授权临时凭证
     * @param captcha               验证码
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void activateByOauth(String oauth_ticket, String captcha,
                                       NetSuccessResultListener<LoginUserInfoVO> successResultListener,
                                       NetFailResultListener failResultListener) {
        // Completes the third-party flow by pairing the pending oauth_ticket with the code sent by
        // bindPhoneCaptchaByOauth.
        OauthActivateVO oauthActivateVO = new OauthActivateVO();
        oauthActivateVO.setCaptcha(captcha);
        oauthActivateVO.setOauth_ticket(oauth_ticket);

        AccountRequest.activateByOauth(oauthActivateVO, successResultListener, failResultListener);
    }

    /**
     * 微信授权登录
     *
     * @param context               context
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void loginByWeChat(Context context,
                                     NetSuccessResultListener<WechatLoginResultVO> successResultListener,
                                     NetFailResultListener failResultListener) {
        // Login and bindWechat call the same WechatManager method, and only the request code
        // passed differs, here 110 and there 111.
        WechatManager.getInstance().wxRequest(false, null, context, 110, successResultListener, failResultListener);
    }

    /**
     * QQ登录授权
     *
     * @param activity              activity
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void loginByQQ(Activity activity,
                                 NetSuccessResultListener<QQLoginResultVO> successResultListener,
                                 NetFailResultListener failResultListener) {
        // Login and bindQQ share QQManager.login with only the request code differing, here 100
        // and there 101; the QQ result comes back through onActivityResult.
        QQManager.getInstance().login(false, null, activity, 100, successResultListener, failResultListener);
    }

    /**
     * 微信授权绑定
     *
     * @param context               context
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void bindWechat(Context context, NetSuccessResultListener<String> successResultListener,
                                  NetFailResultListener failResultListener) {
        // Same WechatManager call as loginByWeChat but with request code 111, and the success
        // result is typed as a String.
        WechatManager.getInstance().wxRequest(false, null, context, 111, successResultListener, failResultListener);
    }

    /**
     * 解除微信授权
     *
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void unBindWeChat(NetSuccessResultListener<String> successResultListener,
                                    NetFailResultListener failResultListener) {
        // Unbinding needs no argument beyond the listeners; the account comes from the current
        // session.
        AccountRequest.unbindWechat(successResultListener, failResultListener);
    }

    /**
     * QQ绑定授权
     *
     * @param activity              activity
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void bindQQ(Activity activity, NetSuccessResultListener<String> successResultListener,
                              NetFailResultListener failResultListener) {
        // Same QQManager call as loginByQQ but with request code 101, and the success result is
        // typed as a String.
        QQManager.getInstance().login(false, null, activity, 101, successResultListener, failResultListener);
    }

    /**
     * 解除腾讯QQ授权
     *
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void unBindQQ(NetSuccessResultListener<String> successResultListener,
                                NetFailResultListener failResultListener) {
        // Removes the QQ binding of the current session; it is the counterpart of bindQQ.
        AccountRequest.unbindQQ(successResultListener, failResultListener);
    }

    /**
     * 查询第三方账号绑定状态
     *
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void checkBindStatusByOauths(NetSuccessResultListener<List<BindStatusVO>> successResultListener,
                                               NetFailResultListener failResultListener) {

        // Success delivers one BindStatusVO per entry in the server's list of third-party
        // bindings.
        AccountRequest.checkBindStatusByOauths(successResultListener, failResultListener);
    }

    /**
     * 手机绑定获取验证码
     *
     * @param phone_number          手机号
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void getBindPhoneCaptcha(String phone_number, NetSuccessResultListener<String> successResultListener,
                                           NetFailResultListener failResultListener) {
        // Sends the bind-phone code directly, with no rule or verification step, like
        // getChangePasswordCaptcha.
        CaptchaCodeVO passwordCaptchaVO = new CaptchaCodeVO();
        passwordCaptchaVO.setPhone_number(phone_number);
        AccountRequest.sendBindPhoneCode(passwordCaptchaVO, successResultListener, failResultListener);
    }

    /**
     * 新手机绑定
     *
     * @param phone_number          手机号
     * @param captcha               验证码
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void bindPhone(String phone_number, String captcha,
                                 NetSuccessResultListener<AuthResultVO> successResultListener,
                                 NetFailResultListener failResultListener) {
        // Uses the code from getBindPhoneCaptcha, and success returns an AuthResultVO.
        BindPhoneVO bindPhoneVO = new BindPhoneVO();
        bindPhoneVO.setPhone_number(phone_number);
        bindPhoneVO.setCaptcha(captcha);

        AccountRequest.bindPhone(bindPhoneVO, successResultListener, failResultListener);
    }

    /**
     * 检测手机号是否注册
     *
     * @param phone_number          手机号
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void checkPhoneExisting(String phone_number,
                                          NetSuccessResultListener<Object> successResultListener,
                                          NetFailResultListener failResultListener) {
        // The result is typed as Object, so callers must inspect the server's payload themselves.
        AccountRequest.checkPhoneExisting(phone_number, successResultListener, failResultListener);
    }

    /**
     * 获取修改绑定手机号验证码
     *
     * @param old_phone_number      原手机号
     * @param new_phone_number      新手机号
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void getChangePhoneNumberCaptcha(String old_phone_number, String new_phone_number,
                                                   NetSuccessResultListener<String> successResultListener,
                                                   NetFailResultListener failResultListener) {
        // The new number goes into phone_number and the old one into old_phone_number, so the code
        // is sent for the number that is about to be bound.
        UpdataPhoneCaptchaVO updataPhoneCaptchaVO = new UpdataPhoneCaptchaVO();
        updataPhoneCaptchaVO.setPhone_number(new_phone_number);
        updataPhoneCaptchaVO.setOld_phone_number(old_phone_number);
        AccountRequest.sendUpdateBindPhoneCode(updataPhoneCaptchaVO, successResultListener, failResultListener);
    }

    /**
     * 修改绑定手机号，并且返回登录信息
     *
     * @param new_phone_number      新手机号
     * @param captcha               验证码
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void changeBindPhoneNumber(String new_phone_number, String captcha,
                                             NetSuccessResultListener<AuthResultVO> successResultListener,
                                             NetFailResultListener failResultListener) {
        // Only the new number and the code are sent; the old number is implied by the current
        // session.
        UpdateBindPhoneVO updateBindPhoneVO = new UpdateBindPhoneVO();
        updateBindPhoneVO.setNew_phone_number(new_phone_number);
        updateBindPhoneVO.setCaptcha(captcha);

        AccountRequest.updateBindPhone(updateBindPhoneVO, successResultListener, failResultListener);
    }

    /**
     * 获取重置密码验证码
     *
     * @param context               context
     * @param phone_number          手机号
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void getResetPasswordCaptcha(Context context, String phone_number,
                                               NetSuccessResultListener<String> successResultListener,
                                               NetFailResultListener failResultListener) {
        // Reuses the register/login rule and verification flow, with the RESET_PASSWORD type
        // selecting sendResetPasswordCaptcha at the end.
        captchaRule(context, phone_number, successResultListener, failResultListener, RESET_PASSWORD);
    }

    /**
     * 根据手机号重置密码
     *
     * @param phone_number          手机号
     * @param captcha               验证码
     * @param password              密码
     * @param confirm_password      确认密码
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void resetPassword(String phone_number, String captcha, String password, String confirm_password,
                                     NetSuccessResultListener<String> successResultListener,
                                     NetFailResultListener failResultListener) {
        // Two beans are needed: the first proves the phone and code, and the second carries the
        // new password and later the ticket that proof returns.
        TicketCheckoutVO ticketCheckoutVO = new TicketCheckoutVO();
        ticketCheckoutVO.setCaptcha(captcha);
        ticketCheckoutVO.setPhone_number(phone_number);

        ResetPasswordVO passwordVO = new ResetPasswordVO();
        passwordVO.setPassword(password);
        passwordVO.setConfirm_password(confirm_password);

        // The steps must run in this order, since the reset request needs a ticket that exists
        // only after the check succeeds; a failed check goes to failResultListener and the reset
        // is never sent.
        AccountRequest.checkoutResetTicket(ticketCheckoutVO, ticketResult -> {
            // The ticket is copied into the password bean captured by this lambda just before the
            // second request, so one bean serves both steps.
            passwordVO.setTicket(ticketResult.getTicket());
            AccountRequest.resetPassword(passwordVO, successResultListener, failResultListener);
        }, failResultListener);
    }


    /**
     * 隐私信息
     *
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void getPrivacyInfo(NetSuccessResultListener<AuthResultVO> successResultListener,
                                      NetFailResultListener failResultListener) {

        // Passes straight to AccountRequest; success delivers an AuthResultVO.
        AccountRequest.getPrivacyInfo(successResultListener, failResultListener);
    }

    /**
     * 获取账号信息
     *
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void getUserInfoProfile(NetSuccessResultListener<UserInfoVO> successResultListener,
                                          NetFailResultListener failResultListener) {
        // Fetches the profile from the server, unlike getCachedUserInfo, which only reads the
        // local cache.
        AccountRequest.getUserInfoProfile(successResultListener, failResultListener);
    }

    /**
     * 获取缓存的用户信息
     *
     * @return 用户信息vo {@link UserInfoVO}
     */
    public static UserInfoVO getCachedUserInfo() {
        // Returns the cached info only when it exists and the token has not passed, so an expired
        // session reads as null, the same as no session.
        if (PlatformConfig.getUserInfo() != null && !PlatformConfig.isTokenPassed()) {
            return PlatformConfig.getUserInfo();
        } else {
            return null;
        }
    }

    /**
     * 获取缓存的用户信息
     *
     * @param userInfoListener 用户信息接口回调 {@link UserInfoListener}
     */
    public static void getCachedUserInfo(UserInfoListener userInfoListener) {
        // Reads the cache and the token state once, then reports the outcome through the listener
        // instead of returning null.
        UserInfoVO userInfoVO = PlatformConfig.getUserInfo();
        boolean tokenPassed = PlatformConfig.isTokenPassed();
        long nowTime = System.currentTimeMillis() / 1000;

        // The null check comes first, so an empty cache reports its own error code whatever the
        // token state is; the second code appears only when info exists but the token has passed.
        if (userInfoVO == null) {
            userInfoListener.onError("800001");
        } else if (tokenPassed) {
            userInfoListener.onError("800002");
        } else {
            userInfoListener.onSuccess(userInfoVO);
        }
    }

    /**
     * 教师工作台修改学生账号密码
     *
     * @param teacherUpdatePasswordVO {@link TeacherUpdatePasswordVO}
     * @param successResultListener   成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener      网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void changeStudentPassword(TeacherUpdatePasswordVO teacherUpdatePasswordVO,
                                             NetSuccessResultListener<String> successResultListener,
                                             NetFailResultListener failResultListener) {

        // The teacher's bean is sent unchanged; it identifies the student account whose password
        // is changed.
        AccountRequest.teacherUpdatePassword(teacherUpdatePasswordVO, successResultListener, failResultListener);
    }

    /**
     * 登出
     *
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void logout(NetSuccessResultListener<Object> successResultListener,
                              NetFailResultListener failResultListener) {
        // The success listener runs before PlatformConfig.clear, so code inside that callback
        // still sees the cached session; the cache is wiped only after it returns.
        AccountRequest.logout(o -> {
            successResultListener.onSuccess(o);
            // Cleared only on a successful logout; on failure the local session stays in place.
            PlatformConfig.clear();
        }, failResultListener);
    }

    /**
     * 清除账号缓存
     */
    public static void clearAccountCache() {
        // Clears only the local cache and makes no server call, unlike logout.
        PlatformConfig.clear();
    }

    /**
     * 发送验证码
     *
     * @param phone_number          手机号
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void sendCommonCaptcha(String phone_number,
                                         NetSuccessResultListener<Object> successResultListener,
                                         NetFailResultListener failResultListener) {
        // Generic code send with no rule request or verification ticket.
        CaptchaCodeVO captchaCodeVO = new CaptchaCodeVO();
        captchaCodeVO.setPhone_number(phone_number);
        AccountRequest.sendCommonCaptcha(captchaCodeVO, successResultListener, failResultListener);
    }

    /**
     * 校验完整验证码
     *
     * @param phone_number          手机号
     * @param captcha               验证码
     * @param successResultListener 成功回调接口{@link NetSuccessResultListener}
     * @param failResultListener    网络请求失败回调接口{@link NetFailResultListener}
     */
    public static void CheckoutCommonCaptcha(String phone_number, String captcha,
                                             NetSuccessResultListener<Object> successResultListener,
                                             NetFailResultListener failResultListener) {
        // Pairs the phone with the full code for the server to check; CheckoutCommonCaptcha on
        // AccountRequest is called with the same name casing.
        CheckoutCaptcha checkoutCaptcha = new CheckoutCaptcha();
        checkoutCaptcha.setPhone_number(phone_number);
        checkoutCaptcha.setCaptcha(captcha);
        AccountRequest.CheckoutCommonCaptcha(checkoutCaptcha, successResultListener, failResultListener);
    }

    /**
     * Returns each cookie from the shared HttpControl client in the string form produced by
     * OkHttp's Cookie.toString, which includes the name, value and attributes.
     */
    public static List<String> getCookies() {
        List<Cookie> cookies = HttpControl.getInstance().getCookies();
        List<String> cookieValues = new ArrayList<>();
        // One string per stored cookie in list order; an empty cookie list gives an empty result.
        for (Cookie cookie : cookies) {
            cookieValues.add(cookie.toString());
        }
        return cookieValues;
    }

    /**
     * Same guard as getCachedUserInfo: the number is returned only while user info is cached and
     * the token has not passed.
     */
    public static String getPhoneNumber() {
        if (PlatformConfig.getUserInfo() != null && !PlatformConfig.isTokenPassed()) {
            return PlatformConfig.getPhoneNumber();
        } else {
            return null;
        }
    }

    /**
     * Same session guard as getPhoneNumber, applied to the cached email.
     */
    public static String getEmail() {
        if (PlatformConfig.getUserInfo() != null && !PlatformConfig.isTokenPassed()) {
            return PlatformConfig.getEmail();
        } else {
            return null;
        }
    }

    /**
     * The token value is exposed only under the session guard; isLogin relies on this method.
     */
    public static String getAccountToken() {
        if (PlatformConfig.getUserInfo() != null && !PlatformConfig.isTokenPassed()) {
            return PlatformConfig.getTokenValue();
        } else {
            return null;
        }
    }

    /**
     * Writes the WeChat key straight to PlatformConfig, whereas the Builder setter of the same
     * name only stores it until build.
     */
    private static void setWeChatAppKey(String wechatAppId) {
        PlatformConfig.setWechatAppKey(wechatAppId);
    }

    /**
     * Writes the QQ id straight to PlatformConfig, whereas the Builder setter stores it until
     * build.
     */
    private static void setQQAppKey(@NonNull String qqAppID) {
        PlatformConfig.setQqAppId(qqAppID);
    }

    /**
     * Hands the host activity's result to QQManager only; WeChat flows do not go through this
     * method.
     */
    public static void onActivityResult(int reqCode, int resultCode, Intent data) {
        QQManager.getInstance().setIUiListener(reqCode, resultCode, data);
    }

    /**
     * 是否登陆
     *
     * @return true表示登陆，fasle表示没有登陆
     */
    public static boolean isLogin() {
        // True only when user info is cached, the token has not passed and the stored token value
        // is non-null.
        return getAccountToken() != null;
    }

    /**
     * Releases the four singletons used by the login and verification flows (QQ, WeChat,
     * GeetestRequest and WaterproofWallRequest).
     */
    public static void onDestroy() {
        QQManager.getInstance().clear();
        WechatManager.getInstance().clear();
        GeetestRequest.getInstance().onDestroy();
        WaterproofWallRequest.getInstance().onDestroy();
    }


    /**
     * Collects the settings and applies them all in build; no setter touches PlatformConfig before
     * then.
     */
    public static final class Builder {
        /**
         * Set only through init and passed to PlatformConfig.init in build, so init must be called
         * before build.
         */
        private Context mContext;
        /**
         * 当前正在使用的环境变量。
         */
        private int mEnv;
        /**
         * Written to PlatformConfig as the log switch in build.
         */
        private boolean mIsDebug;
        /**
         * Set through init; build stores it, and the register and login helpers read it back
         * through PlatformConfig.getPID.
         */
        private String mPid;
        /**
         * Written to PlatformConfig unchanged by build, even when setQQAppKey was never called.
         */
        private String mQqAppID;
        /**
         * Written to PlatformConfig unchanged by build, even when setWeChatAppKey was never
         * called.
         */
        private String mWechatAppId;

        /**
         * Only stored here; build decides whether the change of environment clears the cache.
         */
        public Builder setEnv(int env) {
            mEnv = env;
            return this;
        }

        public Builder setDebug(boolean mIsDebug) {
            this.mIsDebug = mIsDebug;
            return this;
        }

        public Builder setWeChatAppKey(String wechatAppId) {
            this.mWechatAppId = wechatAppId;
            return this;
        }

        public Builder setQQAppKey(@NonNull String qqAppID) {
            this.mQqAppID = qqAppID;
            return this;
        }

        /**
         * Supplies the two values build needs; calling init again replaces both.
         */
        public Builder init(@NonNull Context context, @NonNull String pid) {
            this.mContext = context;
            this.mPid = pid;
            return this;
        }

        /**
         * Applies the settings to the global configuration; it returns nothing, so a builder is a
         * one-shot setup object.
         */
        public void build() {
            // PlatformConfig is initialised first because the environment read on the next line
            // comes from it.
            PlatformConfig.init(mContext);
            int preEnv = PlatformConfig.getEnvironment();
            // Switching environment, for example from a stored 1 to a new 2, wipes the cached
            // session and the debug key, so a session from one environment is never reused in
            // another.
            if (mEnv != preEnv) {
                PlatformConfig.clear();
                PlatformConfig.clearDebugKey();
            }
            // Checked after any clear above, so after an environment switch it is false; the value
            // is used only in the log line.
            boolean preLogin = isLogin();
            // The new environment is stored only after the comparison, so the next build compares
            // against this value.
            PlatformConfig.setEnvironment(mEnv);
            PlatformConfig.setIsShowLog(mIsDebug);
            PlatformConfig.setPid(mPid);
            PlatformConfig.setQqAppId(mQqAppID);
            PlatformConfig.setWechatAppKey(mWechatAppId);
            // Logs the applied settings, the login state and the device header from
            // DeviceInformationUtil.
            LogUtils.d("env:" + mEnv + "-" + "isDebug:" + mIsDebug + "-" + "login" + preLogin + "-" + "header:" + DeviceInformationUtil.getHeader());
        }
    }
}
