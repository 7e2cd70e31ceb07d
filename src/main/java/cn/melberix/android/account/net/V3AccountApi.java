package cn.melberix.android.account.net;

import cn.melberix.android.account.bean.AccountLoginResultVO;
import cn.melberix.android.account.bean.ActiveEmailVO;
import cn.melberix.android.account.bean.AuthResultVO;
import cn.melberix.android.account.bean.BindPhoneVO;
import cn.melberix.android.account.bean.BindStatusVO;
import cn.melberix.android.account.bean.CaptchaCodeVO;
import cn.melberix.android.account.bean.CheckCaptchaVO;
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
import cn.melberix.android.account.bean.UserInfoVO;
import cn.melberix.android.account.bean.UsernameVO;
import cn.melberix.android.account.bean.WechatBindVO;
import cn.melberix.android.account.bean.WechatLoginResultVO;
import cn.melberix.android.account.bean.WechatLoginVO;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * description：登录相关
 */
public interface V3AccountApi {

    //-------------------------------------注册----------------------------------------------------

    /**
     * -------------------------------------注册----------------------------------------------------
     *
     * @param registerVO 请求体。
     */
    @POST("tiger/v3/app/accounts/register/phone")
    Flowable<Response<CodeLoginResultVO>> registerByPhone(@Body CodeRegisterVO registerVO);


    //-------------------------------------验证码----------------------------------------------------

    /**
     * -------------------------------------验证码----------------------------------------------------
     *
     * @param captchaCodeVO 获取验证码接口
     * @param ticket        验证票据ticket
     */

    @POST("tiger/v3/app/accounts/captcha/register/phone")
    Flowable<Response<String>> sendRegisterCode(@Header("X-Captcha-Ticket") String ticket, @Body CaptchaCodeVO captchaCodeVO);

    /**
     * -------------------------------------验证码----------------------------------------------------
     *
     * @param captchaCodeVO 获取验证码接口
     * @param ticket        验证票据ticket
     */

    @POST("tiger/v3/app/accounts/captcha/login")
    Flowable<Response<String>> sendLoginCode(@Header("X-Captcha-Ticket") String ticket, @Body CaptchaCodeVO captchaCodeVO);

    /**
     * -------------------------------------验证码----------------------------------------------------
     *
     * @param captchaCodeVO 获取验证码接口
     * @param ticket        验证票据ticket
     */

    @POST("tiger/v3/app/accounts/captcha/password/reset")
    Flowable<Response<String>> sendResetPasswordCaptcha(@Header("X-Captcha-Ticket") String ticket, @Body CaptchaCodeVO captchaCodeVO);


    /**
     * ------------------------------验证码----------------------------------------------------
     *
     * @param captchaCodeVO 获取验证码接口
     */
    @POST("tiger/v3/app/accounts/captcha/common")
    Flowable<Response<Object>> sendCommonCaptcha(@Body CaptchaCodeVO captchaCodeVO);


    /**
     * -------------------------------------验证码----------------------------------------------------
     *
     * @param checkoutCaptcha 验证码核对接口
     */
    @POST("tiger/v3/app/accounts/captcha/common/check")
    Flowable<Response<Object>> CheckoutCommonCaptcha(@Body CheckoutCaptcha checkoutCaptcha);


    //------------------------------------登录----------------------------------------------------

    /**
     * //-----------------------------------登录----------------------------------------------------
     *
     * @param loginVO LoginVO实体作为请求体。
     */

    @POST("tiger/v3/app/accounts/login")
    Flowable<Response<AccountLoginResultVO>> loginByPassword(@Body LoginVO loginVO);

    /**
     * 手机验证码登录
     *
     * @param codeVO CodeLoginVO实体作为请求体。
     */
    @POST("tiger/v3/app/accounts/phone/login")
    Flowable<Response<CodeLoginResultVO>> loginByCode(@Body CodeLoginVO codeVO);


    /**
     * ----------------------------------------------------退出登录-----------------------------------------------------------------------
     */

    @POST("tiger/v3/app/accounts/logout")
    Flowable<Response<Object>> logout();


    // ------------------------------------验证码校验----------------------------------

    /**
     * 校验验证码
     *
     * @param checkCaptchaVO    ticket身份证明
     */
    @Deprecated
    @POST("tiger/accounts/v2/captcha/check")
    Flowable<Response<String>> checkCatcha(@Body CheckCaptchaVO checkCaptchaVO);


    // ------------------------------------自动续命----------------------------------

    /**
     * 自动续命
     */

    @GET("tiger/user_token/expires")
    Flowable<Response<TokenRenewalVO>> tokenRenewal();


    // ----------------------------------三方登录----------------------------------

    /**
     * @param qqLoginVO qq登录对象
     */
    @POST("tiger/v3/app/accounts/oauth/qq")
    Flowable<Response<QQLoginResultVO>> loginByQQ(@Body QQLoginVO qqLoginVO);

    /**
     * @param wechatLoginVO 微信登录对象
     */

    @POST("tiger/v3/app/accounts/oauth/wechat")
    Flowable<Response<WechatLoginResultVO>> loginByWechat(@Body WechatLoginVO wechatLoginVO);

    /**
     * noahedu登录
     */
    @POST("tiger/accounts/noahedu/login")
    Flowable<Response<NoaheduLoginResultVO>> noaheduLogin(@Body NoaheduLoginVO loginVO);


    /**
     * 绑定qq
     */
    @POST("tiger/v3/app/accounts/oauth/qq/bind")
    Flowable<Response<String>> bindQQ(@Body QQBindVO qqBindVO);

    /**
     * 解绑qq
     */
    @PATCH("tiger/v3/app/accounts/oauth/qq/unbind")
    Flowable<Response<String>> unbindQQ();

    /**
     * 绑定微信
     */
    @POST("tiger/v3/app/accounts/oauth/wechat/bind")
    Flowable<Response<String>> bindWechat(@Body WechatBindVO wechatBindVO);

    /**
     * 解绑微信
     */
    @PATCH("tiger/v3/app/accounts/oauth/wechat/unbind")
    Flowable<Response<String>> unbindWechat();

    /**
     * 检查绑定第三方登录的状态
     */
    @GET("tiger/v3/app/accounts/oauths")
    Flowable<Response<List<BindStatusVO>>> checkBindStatusByOauths();

    /**
     * 请求图形验证规则
     */
    @GET("tiger/captcha/graph/rule")
    Flowable<Response<ResponseBody>> captchaRule();

    /**
     * 请求极验二次校验，获取ticket
     */
    @GET("tiger/captcha/graph/tickets/geetest")
    Flowable<Response<TicketVo>> requestTicket(@QueryMap Map<String, String> params);

    /**
     * 请求腾讯验证码，获取ticket
     */
    @GET("tiger/captcha/graph/tickets/waterproof-wall")
    Flowable<Response<TicketVo>> requestTicket(@Query("ticket") String ticket, @Query("randstr") String randstr, @Query("id") String id);

    /**
     * 修改个人信息
     * 包括昵称、性别、出生日期、简介
     */
    @PATCH("tiger/v3/app/accounts/info")
    Flowable<Response<String>> updateInformation(@Body Map<String, Object> information);

    /**
     * 修改用户名
     */
    @PATCH("tiger/v3/app/accounts/username")
    Flowable<Response<String>> updateUsername(@Body UsernameVO usernameVO);

    /**
     * 重置密码
     */

    @PATCH("tiger/v3/app/accounts/password/reset")
    Flowable<Response<String>> resetPassword(@Body ResetPasswordVO resetPasswordVO);

    /**
     * 账号信息
     */
    @GET("tiger/v3/app/accounts/privacy")
    Flowable<Response<AuthResultVO>> getPrivacyInfo();

    /**
     * 获取用户信息
     */
    @GET("tiger/v3/app/accounts/profile")
    Flowable<Response<UserInfoVO>> getUserInfoProfile();

    /**
     * 通过三方登录激活账号
     */
    @POST("tiger/v3/app/accounts/oauth/third-party")
    Flowable<Response<LoginUserInfoVO>> activateByOauth(@Body OauthActivateVO oauthActivateVO);


    /**
     * 更新登录密码
     */
    @PATCH("tiger/v3/app/accounts/password")
    Flowable<Response<String>> updatePassword(@Body PasswordByAccountsVO passwordByAccountsVO);

    /**
     * 校检修改密码的ticket
     */
    @POST("tiger/v3/app/accounts/captcha/password/check")
    Flowable<Response<TicketResult>> checkoutResetTicket(@Body TicketCheckoutVO ticketCheckoutVO);


    /**
     * 设置默认密码
     */
    @PATCH("tiger/v3/app/accounts/password/setting")
    Flowable<Response<String>> setDefaultPassword(@Body PasswordFirstVO first);

    /**
     * 更新登录密码
     * 通过手机验证码更新
     */
    @PATCH("tiger/v3/app/accounts/password/phone")
    Flowable<Response<String>> updatePassword(@Body PasswordByPhoneVO passwordByPhoneVO);

    /**
     * 修改密码-获取手机验证码
     */
    @POST("tiger/v3/app/accounts/captcha/password/update")
    Flowable<Response<String>> sendUpdatePasswordCaptcha(@Body CaptchaCodeVO captchaCodeVO);

    /**
     * 校验手机号，是否注册
     *
     * @param phone 手机号
     */
    @GET("tiger/v3/app/accounts/phone/check")
    Flowable<Response<Object>> checkPhoneExisting(@Query("phone_number") String phone);


    //-------------------------------------手机绑定相关----------------------------------------------------

    /**
     * 绑定手机号
     */
    @PATCH("tiger/v3/app/accounts/phone/bind")
    Flowable<Response<String>> bindPhone(@Body BindPhoneVO bindPhoneVO);

    /**
     * 修改绑定手机号-获取验证码
     */
    @POST("tiger/v3/app/accounts/captcha/phone/change")
    Flowable<Response<String>> sendUpdateBindPhoneCode(@Body UpdataPhoneCaptchaVO updataPhoneCaptchaVO);

    /**
     * 修改绑定手机号
     */
    @PATCH("tiger/v3/app/accounts/phone/change")
    Flowable<Response<String>> updateBindPhone(@Body UpdateBindPhoneVO updateBindPhoneVO);

    /**
     * 绑定手机号-绑定第三方登录-获取验证码
     */
    @POST("tiger/v3/app/accounts/captcha/oauth")
    Flowable<Response<String>> sendBindPhoneCodeByOauth(@Body OauthCaptchaVO oauthCaptchaVO);

    /**
     * 绑定手机号-获取验证码
     */
    @POST("tiger/v3/app/accounts/captcha/phone/bind")
    Flowable<Response<String>> sendBindPhoneCode(@Body CaptchaCodeVO captchaCodeVO);

    /**
     * 激活邮箱帐号
     */
    @POST("tiger/accounts/email/active")
    Flowable<Response<String>> activieEmail(@Body ActiveEmailVO activeEmailVO);

    /**
     * 教师重置学生密码
     */
    @PATCH("tiger/accounts/student/password/update")
    Flowable<Response<String>> teacherUpdatePassword(@Body TeacherUpdatePasswordVO requestVO);

    /**
     * 邮箱注册帐号
     */
    @POST("tiger/accounts/email/register")
    Flowable<Response<String>> emailRegister(@Body EmailRegisterVO requestVO);


}
