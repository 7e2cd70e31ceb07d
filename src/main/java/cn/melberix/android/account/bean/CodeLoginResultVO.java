package cn.melberix.android.account.bean;

/**
 * 验证码登录、手机注册结果：user_info 与 auth，与 {@link LoginUserInfoVO} 相同
 */
public class CodeLoginResultVO extends LoginUserInfoVO {
}
