package cn.melberix.android.account.bean;

/**
 * 账号密码登录结果：user_info 与 auth，与 {@link LoginUserInfoVO} 相同
 */
public class AccountLoginResultVO extends LoginUserInfoVO {
}
