/*
 * Wraps calls to HttpControl's login API in static methods that run each request off the main
 * thread, deliver results on the Android main thread, and return the subscriber as a Disposable
 * the caller can cancel. Most methods only pair the caller's success and failure listeners with a
 * CommonSubscriber. The login flows instead chain a tokenRenewal request, then write the login
 * reply and the renewal info into PlatformConfig through saveUserInfoCache before reporting
 * success. Calls that change the username, bound phone or profile chain getPrivacyInfo or
 * getUserInfoProfile, so the caller receives fresh data and the cache is refreshed. Password
 * updates and registration without login call PlatformConfig.clear(), which makes PlatformConfig
 * the state these flows share.
 */
package cn.melberix.android.account.net;

import android.support.annotation.NonNull;

import cn.melberix.android.account.bean.AccountLoginResultVO;
import cn.melberix.android.account.bean.ActiveEmailVO;
import cn.melberix.android.account.bean.AuthResultVO;
import cn.melberix.android.account.bean.BindPhoneVO;
import cn.melberix.android.account.bean.BindStatusVO;
import cn.melberix.android.account.bean.CaptchaCodeVO;
import cn.melberix.android.account.bean.CheckoutCaptcha;
import cn.melberix.android.account.bean.CodeLoginResultVO;
import cn.melberix.android.account.bean.CodeLoginVO;
import cn.melberix.android.account.bean.CodeRegisterVO;
import cn.melberix.android.account.bean.EmailRegisterVO;
import cn.melberix.android.account.bean.LoginUserInfoVO;
import cn.melberix.android.account.bean.LoginVO;
import cn.melberix.android.account.bean.NoaheduLoginResultVO;
import cn.melberix.android.account.bean.NoaheduLoginVO;
import cn.melberix.android.account.bean.OauthActivateVO;
import cn.melberix.android.account.bean.OauthCaptchaVO;
import cn.melberix.android.account.bean.PasswordByAccountsVO;
import cn.melberix.android.account.bean.PasswordByPhoneVO;
import cn.melberix.android.account.bean.PasswordFirstVO;
import cn.melberix.android.account.bean.QQBindVO;
import cn.melberix.android.account.bean.QQLoginResultVO;
import cn.melberix.android.account.bean.QQLoginVO;
import cn.melberix.android.account.bean.ResetPasswordVO;
import cn.melberix.android.account.bean.TeacherUpdatePasswordVO;
import cn.melberix.android.account.bean.TicketCheckoutVO;
import cn.melberix.android.account.bean.TicketResult;
import cn.melberix.android.account.bean.TicketVo;
import cn.melberix.android.account.bean.TokenRenewalVO;
import cn.melberix.android.account.bean.UpdataPhoneCaptchaVO;
import cn.melberix.android.account.bean.UpdateBindPhoneVO;
import cn.melberix.android.account.bean.UpdateInformationVO;
import cn.melberix.android.account.bean.UserInfoVO;
import cn.melberix.android.account.bean.UsernameVO;
import cn.melberix.android.account.bean.WechatBindVO;
import cn.melberix.android.account.bean.WechatLoginResultVO;
import cn.melberix.android.account.bean.WechatLoginVO;
import cn.melberix.android.account.listener.AuthListener;
import cn.melberix.android.account.listener.NetFailResultListener;
import cn.melberix.android.account.listener.NetSuccessResultListener;
import cn.melberix.android.account.rx.CommonSubscriber;
import cn.melberix.android.account.util.LogUtils;
import cn.melberix.android.account.util.PlatformConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * @Description: 用户中心相关的网络请求管理类
 */
public class AccountRequest {

    /**
     * noahedu快速登录接口
     *
     * @param loginParams                登录账号密码
     * @param successResultListener      登录成功监听
     * @param netFailureResultListener 登录失败监听
     */
    public static Disposable noaheduLogin(NoaheduLoginVO loginParams, final NetSuccessResultListener<NoaheduLoginResultVO> successResultListener, final NetFailResultListener netFailureResultListener) {

        // subscribeOn(Schedulers.io()) runs the HTTP call on an RxJava IO thread, and
        // observeOn(AndroidSchedulers.mainThread()) moves both callbacks to the UI thread, so
        // listeners may touch views directly. subscribeWith returns the same subscriber it was
        // given, which is what this method hands back as the Disposable.
        return HttpControl.getInstance().getLoginApi().noaheduLogin(loginParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<NoaheduLoginResultVO>(successResultListener, netFailureResultListener) {
                    // The success listener is not called straight away: a second request for token
                    // renewal has to answer first, and only then is anything cached or reported.
                    @Override
                    public void onSuccess(Response<NoaheduLoginResultVO> response) {
                        // Inside the renewal callback, the login body and the renewal result are
                        // cached first and the caller is told second, so the success listener
                        // never runs before the new token is stored. If renewal fails, the
                        // caller's failure listener receives the renewal's own code and message,
                        // nothing is cached, and the success listener is not called.
                        tokenRenewal(tokenRenewalVO -> {
                            // Here saveUserInfoCache takes its NoaheduLoginResultVO branch: the
                            // token comes from the top-level field and the user info is rebuilt
                            // field by field, while phone and email are written to the cache as
                            // null.
                            saveUserInfoCache(response.body(), tokenRenewalVO);
                            successResultListener.onSuccess(response.body());
                        }, netFailureResultListener);
                    }
                });

    }

    /**
     * 通过手机号发送注册验证码
     *
     * @param ticket                     拼图全局票据
     * @param registerCodeVO             对应需要的实体类
     * @param netSuccessResultListener   手机号发送注册验证码结果请求成功的接口
     * @param netFailResultListener 手机号发送注册验证码结果请求失败的接口
     */
    public static Disposable sendRegisterCode(String ticket, CaptchaCodeVO registerCodeVO, final NetSuccessResultListener<String> netSuccessResultListener, final NetFailResultListener netFailResultListener) {

        // The captcha ticket travels next to the request body. The empty anonymous subclass leaves
        // both success and failure to CommonSubscriber's inherited handling with the two listeners
        // passed to its constructor, and nothing is cached.
        return HttpControl.getInstance().getLoginApi().sendRegisterCode(ticket, registerCodeVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(netSuccessResultListener, netFailResultListener) {
                });

    }

    /**
     * 通过手机号发送快速登录验证码
     *
     * @param ticket                     拼图全局票据
     * @param registerCodeVO             对应需要的实体类
     * @param netSuccessResultListener   手机号发送登录验证码结果请求成功的接口
     * @param netFailResultListener 手机号发送登录验证码结果请求失败的接口
     */
    public static Disposable sendLoginCode(String ticket, CaptchaCodeVO registerCodeVO, final NetSuccessResultListener<String> netSuccessResultListener, final NetFailResultListener netFailResultListener) {

        // Same shape as sendRegisterCode, but against the login-code endpoint. No session state is
        // touched here; a later loginByCode call is what stores the token.
        return HttpControl.getInstance().getLoginApi().sendLoginCode(ticket, registerCodeVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(netSuccessResultListener, netFailResultListener) {
                });

    }

    /**
     * 老师设置临时密码教师端接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param passwordFirstVO            设置临时密码所需参数：identity
     * @param successResultListener      设置临时密码成功监听
     * @param netFailureResultListener 设置临时密码失败监听
     */
    public static Disposable setDefaultPassword(PasswordFirstVO passwordFirstVO,
                                                final NetSuccessResultListener<String> successResultListener,
                                                final NetFailResultListener netFailureResultListener) {

        // No local cache is changed by this call. The result reaches the caller only through
        // CommonSubscriber's inherited handling, because the anonymous subclass overrides nothing.
        return HttpControl.getInstance().getLoginApi().setDefaultPassword(passwordFirstVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                });
    }

    /**
     * 获取拼图id
     *
     * @param netSuccessResultListener   拼图id成功监听
     * @param netFailResultListener 拼图id失败监听
     */
    public static Disposable captchaRule(final NetSuccessResultListener<ResponseBody> netSuccessResultListener, final NetFailResultListener netFailResultListener) {

        // The type parameter keeps the reply as a raw OkHttp ResponseBody, so no bean is parsed on
        // this path and the receiver of the body reads its content itself.
        return HttpControl.getInstance().getLoginApi().captchaRule()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<ResponseBody>(netSuccessResultListener, netFailResultListener) {
                    // Overrides failure only to add a trace line. Success still goes through the
                    // inherited handling to the ResponseBody listener.
                    @Override
                    public void onFailure(String code, String msg) {
                        // super.onFailure runs before the log call, so the listener-facing failure
                        // behaviour is the same as for the methods with an empty subclass.
                        super.onFailure(code, msg);
                        LogUtils.d("onFailure: captchaRule");
                    }
                });

    }

    /**
     * 获取拼图ticket1
     *
     * @param params                     实体类封装的请求参数
     * @param netSuccessResultListener   拼图ticket成功监听
     * @param netFailureResultListener 拼图ticket失败监听
     */
    public static Disposable requestTicket(Map<String, String> params, final NetSuccessResultListener<TicketVo> netSuccessResultListener, final NetFailResultListener netFailureResultListener) {

        // This overload passes the map to the login API as it is, with no checks here; its keys
        // are whatever that endpoint reads.
        return HttpControl.getInstance().getLoginApi().requestTicket(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<TicketVo>(netSuccessResultListener, netFailureResultListener) {

                    // Only failure is overridden, for logging. A successful TicketVo still reaches
                    // the caller through the inherited handling.
                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                        LogUtils.d("onFailure: requestTicket1");
                    }
                });

    }

    /**
     * 获取拼图ticket2
     *
     * @param ticket                     拼图ticket
     * @param randstr                    拼图random
     * @param id                         拼图id
     * @param netSuccessResultListener   拼图ticket成功监听
     * @param netFailureResultListener 拼图ticket错误监听
     */
    public static Disposable requestTicket(String ticket, String randstr, String id, final NetSuccessResultListener<TicketVo> netSuccessResultListener, final NetFailResultListener netFailureResultListener) {

        // This overload sends the ticket, random string and puzzle id as three separate arguments
        // instead of a map. Both overloads use the same listener types and differ in their log
        // tags only by the trailing digit, so the two can be told apart in logs.
        return HttpControl.getInstance().getLoginApi().requestTicket(ticket, randstr, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<TicketVo>(netSuccessResultListener, netFailureResultListener) {

                    // The inherited failure handling runs first; the log line only records which
                    // overload failed.
                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                        LogUtils.d("onFailure: requestTicket2");
                    }
                });

    }

    /**
     * 手机号注册接口，isLogin为true时注册后直接登录，否则清除缓存
     *
     * @param isLogin                    注册后是否登录
     * @param successResultListener      手机号注册成功监听
     * @param netFailureResultListener 手机号注册失败监听
     */
    public static Disposable registerByPhone(CodeRegisterVO registerVO, Boolean isLogin,
                                             final NetSuccessResultListener<CodeLoginResultVO> successResultListener,
                                             final NetFailResultListener netFailureResultListener) {

        // Registration always happens on the server. What the client does afterwards depends on
        // isLogin, and the caller's listener sees a different object on each branch.
        return HttpControl.getInstance().getLoginApi().registerByPhone(registerVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<CodeLoginResultVO>(successResultListener, netFailureResultListener) {
                    // This override replaces the inherited success handling completely, so the
                    // caller is reached only through the explicit listener calls in the two
                    // branches below.
                    @Override
                    public void onSuccess(Response<CodeLoginResultVO> response) {
                        // With true, the flow matches the other logins: token renewal, then cache,
                        // then the server's body goes to the listener. With false, no session is
                        // kept on the client.
                        if (isLogin) {
                            // The cache is written inside the renewal callback, after the renewal
                            // info exists and before the listener is told. A renewal failure goes
                            // to the same failure listener as a failed registration.
                            tokenRenewal(tokenRenewalVO -> {
                                saveUserInfoCache(response.body(), tokenRenewalVO);
                                successResultListener.onSuccess(response.body());
                            }, netFailureResultListener);
                        } else {
                            // PlatformConfig.clear() runs before the listener is called. The
                            // listener then receives a newly constructed empty CodeLoginResultVO
                            // rather than the server body, so code on this branch cannot read a
                            // token or user fields from the result.
                            PlatformConfig.clear();
                            successResultListener.onSuccess(new CodeLoginResultVO());
                        }
                    }
                });

    }

    /**
     * 快速登录接口
     *
     * @param phoneNumber                手机号
     * @param code                      验证码
     * @param successResultListener      登录成功监听
     * @param netFailureResultListener 登录失败监听
     */
    public static Disposable loginByCode(String phoneNumber, String code, final NetSuccessResultListener<CodeLoginResultVO> successResultListener, final NetFailResultListener netFailureResultListener) {
        // Public entry for code login. It forwards to the private overload with a null
        // AuthListener, so both entry points share one request and caching path.
        return loginByCode(phoneNumber, code, successResultListener, netFailureResultListener, null);
    }

    /**
     * 快速登录接口(由授权调用)
     *
     * @param phoneNumber                手机号
     * @param code                      验证码
     * @param successResultListener      登录成功监听
     * @param netFailureResultListener 登录失败监听
     * @param authListener               授权监听
     */
    @NonNull
    private static Disposable loginByCode(String phoneNumber, String code, final NetSuccessResultListener<CodeLoginResultVO> successResultListener, final NetFailResultListener netFailureResultListener, final AuthListener authListener) {
        // The request body is built from the two arguments plus the platform id read from
        // PlatformConfig at call time, so whatever PID is held there at that moment is what the
        // server sees.
        CodeLoginVO codeLoginVO = new CodeLoginVO();
        codeLoginVO.setPhone_number(phoneNumber);
        codeLoginVO.setCaptcha(code);
        codeLoginVO.setPid(PlatformConfig.getPID());

        // Sends the assembled body through the same IO-thread and main-thread scheduling as the
        // other calls. The returned Disposable covers this login request.
        return HttpControl.getInstance().getLoginApi().loginByCode(codeLoginVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<CodeLoginResultVO>(successResultListener, netFailureResultListener) {
                    // The success path chains token renewal before anything is cached or reported,
                    // as the other login flows do.
                    @Override
                    public void onSuccess(Response<CodeLoginResultVO> response) {
                        // The body is cached together with the renewal result, and only then does
                        // the listener get it. If renewal fails, the caller sees the renewal's
                        // failure and no session is stored.
                        tokenRenewal(tokenRenewalVO -> {
                            saveUserInfoCache(response.body(), tokenRenewalVO);
                            successResultListener.onSuccess(response.body());
                        }, netFailureResultListener);
                    }
                });

    }

    /**
     * 账号密码登录接口
     *
     * @param authListener               账号密码登录权限认证成功监听
     * @param name                       用户名
     * @param password                   用户密码
     * @param successResultListener      账号密码登录老师账户成功监听
     * @param netFailureResultListener 账号密码登录老师账户失败监听
     */
    public static Disposable loginByPassword(AuthListener authListener, String name, String password, final NetSuccessResultListener<AccountLoginResultVO> successResultListener, final NetFailResultListener netFailureResultListener) {
        // The user name is stored in the identity field of the login body, and the pid again comes
        // from PlatformConfig when the method runs.
        LoginVO loginVO = new LoginVO();
        loginVO.setIdentity(name);
        loginVO.setPassword(password);
        loginVO.setPid(PlatformConfig.getPID());

        return HttpControl.getInstance().getLoginApi().loginByPassword(loginVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<AccountLoginResultVO>(successResultListener, netFailureResultListener) {
                    // Success does not go through the inherited handling; it is reported only from
                    // inside the renewal callback below.
                    @Override
                    public void onSuccess(Response<AccountLoginResultVO> response) {
                        // Here saveUserInfoCache takes its AccountLoginResultVO branch: user info
                        // comes from user_info, and the token, phone number and email come from
                        // the auth part of the reply.
                        tokenRenewal(tokenRenewalVO -> {
                            saveUserInfoCache(response.body(), tokenRenewalVO);
                            successResultListener.onSuccess(response.body());
                        }, netFailureResultListener);
                    }
                });

    }

    /**
     * 老师修改账号接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param usernameVO                 修改用户名所需参数
     * @param successResultListener      修改用户账户成功监听
     * @param netFailureResultListener 修改用户账户失败监听
     */
    public static Disposable updateUsername(UsernameVO usernameVO,
                                            final NetSuccessResultListener<AuthResultVO> successResultListener,
                                            final NetFailResultListener netFailureResultListener) {
        // The rename reply is typed String and discarded. On success, a second request,
        // getPrivacyInfo, starts with the same two listeners, so the caller's AuthResultVO
        // listener receives the reply to that follow-up, and the cached phone number and email are
        // refreshed on the way.
        return HttpControl.getInstance().getLoginApi().updateUsername(usernameVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Chaining here means the caller is reported to once, after both requests.
                        // A failure of either request goes to the same failure listener.
                        getPrivacyInfo(successResultListener, netFailureResultListener);
                    }

                    // A failure of the rename itself is logged under this method's tag after the
                    // inherited handling. A failure of the follow-up request is logged under
                    // getPrivacyInfo instead.
                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                        LogUtils.d("onFailure: updateUsername");
                    }
                });

    }

    /**
     * 发送更新密码验证码接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param captchaCodeVO              发送验证码相关参数
     * @param successResultListener      发送验证码成功监听
     * @param netFailureResultListener 发送验证码失败监听
     */
    public static Disposable sendUpdatePasswordCaptcha(CaptchaCodeVO captchaCodeVO,
                                                       final NetSuccessResultListener<String> successResultListener,
                                                       final NetFailResultListener netFailureResultListener) {

        // Only sends the captcha for a password change. The actual change is made later by one of
        // the updatePassword overloads, and nothing is cached here.
        return HttpControl.getInstance().getLoginApi().sendUpdatePasswordCaptcha(captchaCodeVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 校验老密码修改密码接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param passwordByOldVO            根据老密码更新密码所需参数
     * @param successResultListener      使用旧密码修改成功监听
     * @param netFailureResultListener 使用旧密码修改失败监听
     */
    public static Disposable updatePassword(PasswordByAccountsVO passwordByOldVO,
                                            final NetSuccessResultListener<String> successResultListener,
                                            final NetFailResultListener netFailureResultListener) {

        // Changes the password by checking the old one. The accounts body is sent unchanged.
        return HttpControl.getInstance().getLoginApi().updatePassword(passwordByOldVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                    // This override replaces the inherited success handling, so the listener is
                    // reached only through the explicit call below.
                    @Override
                    public void onSuccess(Response<String> response) {
                        // PlatformConfig.clear() runs before the listener is told, so by the time
                        // the caller reacts, the locally held account data has already been
                        // cleared.
                        PlatformConfig.clear();
                        successResultListener.onSuccess(response.body());

                    }
                });

    }

    /**
     * 通过手机验证码更新密码接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param passwordByPhoneVO          根据手机更新密码所需参数
     * @param successResultListener      使用手机验证码修改成功监听
     * @param netFailureResultListener 使用手机验证码修改失败监听
     */
    public static Disposable updatePassword(PasswordByPhoneVO passwordByPhoneVO,
                                            final NetSuccessResultListener<String> successResultListener,
                                            final NetFailResultListener netFailureResultListener) {

        // Same success handling as the old-password overload, but the new password is proven with
        // a phone captcha held in the PasswordByPhoneVO.
        return HttpControl.getInstance().getLoginApi().updatePassword(passwordByPhoneVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The clear happens first again, so callers of both overloads can rely on
                        // the same cache state when their listener runs.
                        PlatformConfig.clear();
                        successResultListener.onSuccess(response.body());
                    }
                });

    }

    /**
     * 老师修改个人信息接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param updateVO                   修改用户信息所需参数
     * @param successResultListener      修改用户信息成功监听
     * @param netFailureResultListener 修改用户信息失败监听
     */
    public static Disposable updateInformation(UpdateInformationVO updateVO,
                                               final NetSuccessResultListener<UserInfoVO> successResultListener,
                                               final NetFailResultListener netFailureResultListener) {

        // getMap() turns the bean into the map form this endpoint takes. On success the String
        // reply is dropped and getUserInfoProfile is requested, so the caller's UserInfoVO
        // listener receives the freshly cached profile rather than this call's reply.
        return HttpControl.getInstance().getLoginApi().updateInformation(updateVO.getMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The profile request reuses both listeners, so a failure while reading
                        // the profile back is reported exactly like a failed update.
                        getUserInfoProfile(successResultListener, netFailureResultListener);
                    }
                });

    }

    /**
     * 发送第三方绑定手机号验证码接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param oauthCaptchaVO             发送验证码所需参数
     * @param successResultListener      发送验证码成功监听
     * @param netFailureResultListener 发送验证码失败监听
     */
    public static Disposable sendBindPhoneCodeByOauth(OauthCaptchaVO oauthCaptchaVO,
                                                      final NetSuccessResultListener<String> successResultListener,
                                                      final NetFailResultListener netFailureResultListener) {
        // Sends the captcha used when binding a phone to a third-party account. The reply is a
        // plain String and nothing is stored locally.
        return HttpControl.getInstance().getLoginApi().sendBindPhoneCodeByOauth(oauthCaptchaVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 激活第三方用户，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param oauthActivateVO            激活时所需约束
     * @param successResultListener      激活用户信息成功监听
     * @param netFailureResultListener 激活用户信息失败监听
     */
    public static Disposable activateByOauth(OauthActivateVO oauthActivateVO,
                                             final NetSuccessResultListener<LoginUserInfoVO> successResultListener,
                                             final NetFailResultListener netFailureResultListener) {
        // Activation of a third-party account is handled as a login: once the server accepts it,
        // the client also stores a session.
        return HttpControl.getInstance().getLoginApi().activateByOauth(oauthActivateVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<LoginUserInfoVO>(successResultListener, netFailureResultListener) {
                    // This override replaces the inherited success handling, so success reaches
                    // the caller only after token renewal has answered.
                    @Override
                    public void onSuccess(Response<LoginUserInfoVO> response) {
                        // Here saveUserInfoCache takes its LoginUserInfoVO branch, filling the
                        // token, phone number and email from that reply's own AuthBean type.
                        tokenRenewal(tokenRenewalVO -> {
                            saveUserInfoCache(response.body(), tokenRenewalVO);
                            successResultListener.onSuccess(response.body());
                        }, netFailureResultListener);
                    }
                });

    }

    /**
     * 微信登录接口
     *
     * @param wechatLoginVO              微信登录时所需约束
     * @param successResultListener      微信登录成功接口
     * @param netFailureResultListener 微信登录失败接口
     */
    public static Disposable loginByWechat(WechatLoginVO wechatLoginVO, final NetSuccessResultListener<WechatLoginResultVO> successResultListener, final NetFailResultListener netFailureResultListener) {
        // All the scheduling calls sit on one line here, but the threading is the same as in the
        // other methods: the request runs on IO, and callbacks arrive on the main thread.
        return HttpControl.getInstance().getLoginApi().loginByWechat(wechatLoginVO).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<WechatLoginResultVO>(successResultListener, netFailureResultListener) {
                    // This override replaces the inherited success handling; which path runs
                    // depends on whether the WeChat account already belongs to a user.
                    @Override
                    public void onSuccess(Response<WechatLoginResultVO> response) {
                        WechatLoginResultVO resultVO = response.body();
                        // The body is checked for null before getExisted is read. When the account
                        // already exists, the usual renewal-then-cache path runs; otherwise the
                        // body goes straight to the listener with no token stored, and a null body
                        // reaches the listener as null.
                        if (resultVO != null && resultVO.getExisted()) {
                            tokenRenewal(tokenRenewalVO -> {
                                saveUserInfoCache(response.body(), tokenRenewalVO);
                                successResultListener.onSuccess(response.body());
                            }, netFailureResultListener);
                        } else {
                            successResultListener.onSuccess(response.body());
                        }
                    }
                });
    }

    /**
     * QQ登录接口
     *
     * @param qqLoginVO                  QQ登录时所需约束
     * @param successResultListener      QQ登录成功接口
     * @param netFailureResultListener QQ登录失败接口
     */
    public static Disposable loginByQQ(QQLoginVO qqLoginVO, final NetSuccessResultListener<QQLoginResultVO> successResultListener, final NetFailResultListener netFailureResultListener) {
        // Mirrors loginByWechat with the QQ request and result types. The existing-account check
        // and the caching path are the same.
        return HttpControl.getInstance().getLoginApi().loginByQQ(qqLoginVO).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<QQLoginResultVO>(successResultListener, netFailureResultListener) {
                    @Override
                    public void onSuccess(Response<QQLoginResultVO> response) {
                        QQLoginResultVO resultVO = response.body();
                        // Same split as the WeChat flow: only an existing account causes a token
                        // renewal and a cache write; any other reply is handed on unchanged with
                        // no session stored.
                        if (resultVO != null && resultVO.getExisted()) {
                            tokenRenewal(tokenRenewalVO -> {
                                saveUserInfoCache(response.body(), tokenRenewalVO);
                                successResultListener.onSuccess(response.body());
                            }, netFailureResultListener);
                        } else {
                            successResultListener.onSuccess(response.body());
                        }
                    }
                });
    }

    /**
     * 绑定微信接口
     *
     * @param weChatBindVO               绑定微信时所需约束
     * @param successResultListener      绑定微信成功接口
     * @param netFailureResultListener 绑定微信失败接口
     */
    public static Disposable bindWechat(WechatBindVO weChatBindVO, final NetSuccessResultListener<String> successResultListener, final NetFailResultListener netFailureResultListener) {
        // Binds WeChat to the signed-in account. No cached bind state exists in this class, so a
        // screen showing bindings has to ask checkBindStatusByOauths again to see the change.
        return HttpControl.getInstance().getLoginApi().bindWechat(weChatBindVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 解绑微信接口
     *
     * @param successResultListener      解绑微信成功接口
     * @param netFailureResultListener 解绑微信失败接口
     */
    public static Disposable unbindWechat(final NetSuccessResultListener<String> successResultListener, final NetFailResultListener netFailureResultListener) {
        // Takes no body; the server decides which account to unbind from the session. Nothing
        // local is updated afterwards.
        return HttpControl.getInstance().getLoginApi().unbindWechat()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                });
    }

    /**
     * 绑定QQ接口
     *
     * @param qqBindVO                   绑定QQ时所需约束
     * @param successResultListener      绑定QQ成功接口
     * @param netFailureResultListener 绑定QQ失败接口
     */
    public static Disposable bindQQ(QQBindVO qqBindVO, final NetSuccessResultListener<String> successResultListener, final NetFailResultListener netFailureResultListener) {
        // QQ counterpart of bindWechat, with the same empty subscriber and no local cache update.
        return HttpControl.getInstance().getLoginApi().bindQQ(qqBindVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 解绑QQ接口
     *
     * @param successResultListener      解绑QQ成功接口
     * @param netFailureResultListener 解绑QQ失败接口
     */
    public static Disposable unbindQQ(final NetSuccessResultListener<String> successResultListener, final NetFailResultListener netFailureResultListener) {
        // QQ counterpart of unbindWechat. Success and failure both go through the inherited
        // handling only.
        return HttpControl.getInstance().getLoginApi().unbindQQ()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 检查第三方绑定状态，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param successResultListener      绑定状态接口成功监听
     * @param netFailureResultListener 绑定状态接口失败监听
     */
    public static Disposable checkBindStatusByOauths(final NetSuccessResultListener<List<BindStatusVO>> successResultListener, final NetFailResultListener netFailureResultListener) {

        // The reply is a list of BindStatusVO entries as the server returns them. It is not
        // cached, so every call goes back to the server.
        return HttpControl.getInstance().getLoginApi().checkBindStatusByOauths()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<List<BindStatusVO>>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 绑定手机号时发送验证码接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param captchaCodeVO              发送验证码所需参数
     * @param successResultListener      发送验证码成功监听
     * @param netFailureResultListener 发送验证码失败监听
     */
    public static Disposable sendBindPhoneCode(CaptchaCodeVO captchaCodeVO, final NetSuccessResultListener<String> successResultListener, final NetFailResultListener netFailureResultListener) {
        // Sends the captcha for binding a phone to the signed-in account. The code is checked
        // later by bindPhone, and nothing is stored here.
        return HttpControl.getInstance().getLoginApi().sendBindPhoneCode(captchaCodeVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 绑定手机号接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param bindPhoneVO                绑定手机所需参数
     * @param successResultListener      绑定手机号成功监听
     * @param netFailureResultListener 绑定手机号失败监听
     */
    public static Disposable bindPhone(BindPhoneVO bindPhoneVO, final NetSuccessResultListener<AuthResultVO> successResultListener, final NetFailResultListener netFailureResultListener) {
        // As with updateUsername, the bind reply is dropped. On success getPrivacyInfo is
        // requested with the same listeners, so the caller receives the server's current phone and
        // email, and PlatformConfig is updated to match.
        return HttpControl.getInstance().getLoginApi().bindPhone(bindPhoneVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        getPrivacyInfo(successResultListener, netFailureResultListener);
                    }

                    // Logs a failure of the bind request itself after the inherited handling has
                    // run. A failure of the follow-up request is logged by getPrivacyInfo.
                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                        LogUtils.d("onFailure bindPhone");
                    }
                });

    }

    /**
     * 检测手机号码是否已经存在接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param phoneNumber                需要检测的手机号码
     * @param successResultListener      成功监听
     * @param netFailureResultListener 失败监听
     */
    public static Disposable checkPhoneExisting(String phoneNumber, final NetSuccessResultListener<Object> successResultListener, final NetFailResultListener netFailureResultListener) {
        // The phone number goes out as a single string argument. The reply is typed Object, so
        // reading it is left to the success listener.
        return HttpControl.getInstance().getLoginApi().checkPhoneExisting(phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<Object>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 更新绑定手机号时发送验证码接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param updataPhoneCaptcha         更新绑定手机所需参数
     * @param successResultListener      发送验证码成功监听
     * @param netFailureResultListener 发送验证码失败监听
     */
    public static Disposable sendUpdateBindPhoneCode(UpdataPhoneCaptchaVO updataPhoneCaptcha, final NetSuccessResultListener<String> successResultListener, final NetFailResultListener netFailureResultListener) {
        // Sends the captcha for replacing an already bound phone. The UpdataPhoneCaptchaVO carries
        // what that endpoint needs, and nothing is cached.
        return HttpControl.getInstance().getLoginApi().sendUpdateBindPhoneCode(updataPhoneCaptcha)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 更新绑定手机号接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param updateBindPhoneVO          更新绑定手机所需参数
     * @param successResultListener      更新绑定手机成功监听
     * @param netFailureResultListener 更新绑定手机失败监听
     */
    public static Disposable updateBindPhone(UpdateBindPhoneVO updateBindPhoneVO, final NetSuccessResultListener<AuthResultVO> successResultListener, final NetFailResultListener netFailureResultListener) {
        // Replacing the bound phone follows the bindPhone pattern: the reply is dropped and
        // getPrivacyInfo refreshes the cached phone and email before the caller hears of success.
        return HttpControl.getInstance().getLoginApi().updateBindPhone(updateBindPhoneVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        getPrivacyInfo(successResultListener, netFailureResultListener);
                    }

                    // Logs under this method's tag after the inherited failure handling, so
                    // failures of the replacement can be told apart from those of bindPhone.
                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                        LogUtils.d("onFailure updateBindPhone");
                    }
                });

    }

    /**
     * 重置密码时发送验证码接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param ticket                     验证码票据
     * @param captchaCodeVO              发送验证码所需参数
     * @param successResultListener      发送验证码成功监听
     * @param netFailureResultListener 发送验证码失败监听
     */
    public static Disposable sendResetPasswordCaptcha(String ticket, CaptchaCodeVO captchaCodeVO, final NetSuccessResultListener<String> successResultListener, final NetFailResultListener netFailureResultListener) {
        // The ticket is passed next to the body, as in sendRegisterCode. This is the first step of
        // the reset flow: send the captcha here, check it with checkoutResetTicket, then call
        // resetPassword.
        return HttpControl.getInstance().getLoginApi().sendResetPasswordCaptcha(ticket, captchaCodeVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 重置密码时验证验证码接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param ticketCheckoutVO           校验验证码所需参数
     * @param successResultListener      校验成功监听
     * @param netFailureResultListener 校验失败监听
     */
    public static Disposable checkoutResetTicket(TicketCheckoutVO ticketCheckoutVO, final NetSuccessResultListener<TicketResult> successResultListener, final NetFailResultListener netFailureResultListener) {
        // The reply is a TicketResult rather than a plain flag, and it is passed to the caller
        // through the inherited handling without being stored.
        return HttpControl.getInstance().getLoginApi().checkoutResetTicket(ticketCheckoutVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<TicketResult>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 通过验证码重置密码接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param passwordVO                 通过验证码重置密码所需参数
     * @param successResultListener      重置密码成功监听
     * @param netFailureResultListener 重置密码失败监听
     */
    public static Disposable resetPassword(ResetPasswordVO passwordVO, final NetSuccessResultListener<String> successResultListener, final NetFailResultListener netFailureResultListener) {
        // Unlike the two updatePassword overloads, this path does not call PlatformConfig.clear()
        // on success; the local cache is left as it was.
        return HttpControl.getInstance().getLoginApi().resetPassword(passwordVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 退出登录接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param successResultListener      退出登录成功监听
     * @param netFailureResultListener 退出登录失败监听
     */
    public static Disposable logout(final NetSuccessResultListener<Object> successResultListener, final NetFailResultListener netFailureResultListener) {
        // Only the server call is made. This method does not call PlatformConfig.clear() itself,
        // so logout leaves the local cache as it was.
        return HttpControl.getInstance().getLoginApi().logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<Object>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 统一发送验证码
     */
    public static Disposable sendCommonCaptcha(CaptchaCodeVO captchaCodeVO, final NetSuccessResultListener<Object> successResultListener, final NetFailResultListener netFailureResultListener) {
        // A general captcha endpoint that takes the same CaptchaCodeVO as the purpose-specific
        // senders above; the reply is typed Object.
        return HttpControl.getInstance().getLoginApi().sendCommonCaptcha(captchaCodeVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<Object>(successResultListener, netFailureResultListener) {
                });
    }

    /**
     * 校验手机验证码
     */
    public static Disposable CheckoutCommonCaptcha(CheckoutCaptcha checkoutCaptcha, final NetSuccessResultListener<Object> successResultListener, final NetFailResultListener netFailureResultListener) {
        // Checks a captcha against the common endpoint. The result reaches the listener untouched,
        // and no local state changes.
        return HttpControl.getInstance().getLoginApi().CheckoutCommonCaptcha(checkoutCaptcha)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<Object>(successResultListener, netFailureResultListener) {
                });
    }

    /**
     * 邮箱注册接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param emailRegisterVO            邮箱注册所需的参数
     * @param successResultListener      邮箱注册成功监听
     * @param netFailureResultListener 邮箱注册失败监听
     */
    public static Disposable emailRegister(EmailRegisterVO emailRegisterVO, final NetSuccessResultListener<String> successResultListener, final NetFailResultListener netFailureResultListener) {
        // Registration by email only creates the account. No token renewal or cache write follows,
        // unlike registerByPhone with isLogin true.
        return HttpControl.getInstance().getLoginApi().emailRegister(emailRegisterVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 激活邮箱接口，返回值成功返回接口成功标志，失败直接在 {@link CommonSubscriber#onFailure(String, String)}处理
     *
     * @param activeEmailVO              激活邮箱所需的参数
     * @param successResultListener      激活邮箱成功监听
     * @param netFailureResultListener 激活邮箱失败监听
     */
    public static Disposable activieEmail(ActiveEmailVO activeEmailVO, final NetSuccessResultListener<String> successResultListener, final NetFailResultListener netFailureResultListener) {
        // Activates the email after registration. The String reply is passed on through the
        // inherited handling and nothing is stored.
        return HttpControl.getInstance().getLoginApi().activieEmail(activeEmailVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 老师端发送修改密码请求
     */
    public static Disposable teacherUpdatePassword(TeacherUpdatePasswordVO teacherUpdatePasswordVO, final NetSuccessResultListener<String> successResultListener, final NetFailResultListener netFailureResultListener) {

        // A separate password-change endpoint. Unlike the updatePassword overloads, success here
        // does not call PlatformConfig.clear().
        return HttpControl.getInstance().getLoginApi().teacherUpdatePassword(teacherUpdatePasswordVO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<String>(successResultListener, netFailureResultListener) {
                });

    }

    /**
     * 获取隐私信息（手机号、邮箱）并缓存
     *
     * @param successResultListener      隐私信息监听
     * @param netFailureResultListener 获取隐私信息失败监听
     */
    public static Disposable getPrivacyInfo(final NetSuccessResultListener<AuthResultVO> successResultListener, final NetFailResultListener netFailureResultListener) {
        // Also used as the follow-up step of updateUsername, bindPhone and updateBindPhone, so
        // whatever it caches is what those callers see after a change.
        return HttpControl.getInstance().getLoginApi().getPrivacyInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<AuthResultVO>(successResultListener, netFailureResultListener) {
                    // This override keeps the inherited success handling but runs its own caching
                    // step before it.
                    @Override
                    public void onSuccess(Response<AuthResultVO> response) {
                        // The phone and email from the reply are written to PlatformConfig before
                        // super.onSuccess hands the response to the inherited handling, so the
                        // cache is already refreshed when that handling runs.
                        PlatformConfig.setPhoneNumber(response.body().getPhone_number());
                        PlatformConfig.setEmail(response.body().getEmail());
                        super.onSuccess(response);
                    }

                    // Calls the inherited failure handling, then writes a trace line naming this
                    // request.
                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                        LogUtils.d("onFailure: getPrivacyInfo");

                    }
                });
    }

    /**
     * 获取用户信息并缓存
     *
     * @param successResultListener      用户信息监听
     * @param netFailureResultListener 获取用户信息失败监听
     */
    public static Disposable getUserInfoProfile(final NetSuccessResultListener<UserInfoVO> successResultListener, final NetFailResultListener netFailureResultListener) {
        // Also the follow-up step of updateInformation, so a profile edit ends with the profile
        // read back and cached here.
        return HttpControl.getInstance().getLoginApi().getUserInfoProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<UserInfoVO>(successResultListener, netFailureResultListener) {

                    // Replaces the inherited success handling; super.onSuccess is not called, so
                    // the listener is called once, directly from this method.
                    @Override
                    public void onSuccess(Response<UserInfoVO> response) {

                        // setUserInfo both stores the profile and supplies the value given to the
                        // listener, so the caller receives whatever setUserInfo returns rather
                        // than response.body() itself.
                        successResultListener.onSuccess(PlatformConfig.setUserInfo(response.body()));

                    }

                    // The inherited failure handling runs first; the log line only adds this
                    // request's name.
                    @Override
                    public void onFailure(String code, String msg) {
                        super.onFailure(code, msg);
                        LogUtils.d("onFailure: getUserInfoProfile");

                    }
                });
    }

    /**
     * 缓存用户信息
     *
     * @param object 请求到的实体类
     */
    private static Object saveUserInfoCache(Object object, TokenRenewalVO tokenRenewalVO) {
        // All four values start as null. Any value a branch does not set is written to the cache
        // as null and replaces whatever was stored before.
        UserInfoVO userInfoVO = null;
        String token = null;
        String phoneNumber = null;
        String email = null;
        // The branches are tested in order with instanceof, and the first match wins. The account
        // branch and the third-party branch read the same three fields (token, phone number and
        // email) from their own AuthBean types.
        if (object instanceof AccountLoginResultVO) {//老师用户
            AccountLoginResultVO accountLoginResultVO = (AccountLoginResultVO) object;
            userInfoVO = accountLoginResultVO.getUser_info();
            AccountLoginResultVO.AuthBean authBean = accountLoginResultVO.getAuth();

            token = authBean.getToken();
            phoneNumber = authBean.getPhone_number();
            email = authBean.getEmail();

        } else if (object instanceof LoginUserInfoVO) {//第三方登录的
            LoginUserInfoVO accountLoginResultVO = (LoginUserInfoVO) object;
            LoginUserInfoVO.AuthBean authBean = accountLoginResultVO.getAuth();
            userInfoVO = accountLoginResultVO.getUser_info();

            token = authBean.getToken();
            phoneNumber = authBean.getPhone_number();
            email = authBean.getEmail();
        } else if (object instanceof NoaheduLoginResultVO) {//快速登录的
            // The quick-login reply has its own UserInfoBean type, so a new UserInfoVO is filled
            // from it with seven fields: avatar, birthday, description, full name, id, nickname
            // and sex.
            userInfoVO = new UserInfoVO();
            NoaheduLoginResultVO noaheduLoginResultVO = (NoaheduLoginResultVO) object;
            NoaheduLoginResultVO.UserInfoBean infoVO = noaheduLoginResultVO.getUserInfoVO();
            userInfoVO.setAvatar_url(infoVO.getAvatar_url());
            userInfoVO.setBirthday(infoVO.getBirthday());
            userInfoVO.setDescription(infoVO.getDescription());
            userInfoVO.setFullname(infoVO.getFullname());
            userInfoVO.setId(infoVO.getId());
            userInfoVO.setNickname(infoVO.getNickname());
            userInfoVO.setSex(infoVO.getSex());

            // In this branch the token sits at the top level of the reply. Phone and email are
            // never assigned, so both are cached as null.
            token = noaheduLoginResultVO.getToken();
        }

        // All five values are written together after the branch, whichever branch ran, and
        // clearTokenTime runs last, after the token and its renewal info are in place.
        PlatformConfig.setTokenValue(token);
        PlatformConfig.setPhoneNumber(phoneNumber);
        PlatformConfig.setEmail(email);
        PlatformConfig.setUserInfo(userInfoVO);
        PlatformConfig.setTokenInfo(tokenRenewalVO);
        PlatformConfig.clearTokenTime();
        // Returns its argument unchanged; every caller in this class ignores the result.
        return object;
    }

    /**
     * token续期
     *
     * @param netSuccessResultListener   续期成功监听
     * @param netFailureResultListener 续期失败监听
     */
    public static Disposable tokenRenewal(final NetSuccessResultListener<TokenRenewalVO> netSuccessResultListener, final NetFailResultListener netFailureResultListener) {

        // The subscriber is built without listeners and overrides both callbacks, so results go
        // straight to the two arguments instead of through the inherited listener handling.
        return HttpControl.getInstance().getLoginApi().tokenRenewal()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonSubscriber<TokenRenewalVO>() {
                    // The body is passed on as it is; the callers in this class feed it to
                    // saveUserInfoCache as the token info, next to the login reply.
                    @Override
                    public void onSuccess(Response<TokenRenewalVO> response) {
                        netSuccessResultListener.onSuccess(response.body());
                    }

                    // The failure listener is called before the log line. The login flows rely on
                    // this path to report a renewal failure with the renewal's own code and
                    // message.
                    @Override
                    public void onFailure(String code, String msg) {
                        netFailureResultListener.onFailure(code, msg);
                        LogUtils.d("onFailure: tokenRenewal");
                    }
                });

    }

}
