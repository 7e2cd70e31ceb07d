package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 校验验证码请求体（已废弃的接口）
 */
public class CheckCaptchaVO implements Serializable {
}
