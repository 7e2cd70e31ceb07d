package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 第三方账号绑定状态
 */
public class BindStatusVO implements Serializable {
}
