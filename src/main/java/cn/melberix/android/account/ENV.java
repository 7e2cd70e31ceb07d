/*
 * Integer codes: environments 0–2, plus QQ as 10 and WECHAT as 11.
 */
package cn.melberix.android.account;

public interface ENV {
    int RELEASE = 0;   //正式环境
    int PRE = 1;      //预发环境
    int TEST = 2;    //测试环境
    int QQ = 10;
    int WECHAT = 11;
}
