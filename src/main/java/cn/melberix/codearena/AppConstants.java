/*
 * App-wide constants: QQ and WeChat app IDs and secrets in release and debug variants, a partner
 * PID, WeChat result keys, intent extra keys for the message screen, and small integer codes. The
 * Debug flag is compile-time false, so any check on it that picks between the plain and _DEBUG
 * values can be resolved by the compiler.
 */
package cn.melberix.codearena;

public class AppConstants {
    public static final boolean Debug = false;
    public static final String APP_ID = "YOUR_QQ_APP_ID";
    public static final String APP_ID_DEBUG = "YOUR_QQ_APP_ID_DEBUG";
    public static final String MELBERIX_PID = "YOUR_MELBERIX_PID";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_ID_DEBUG = "YOUR_WX_APP_ID";
    public static final String WX_APP_SCRECT = "YOUR_WX_APP_SECRET";
    public static final String WX_APP_SCRECT_DEBUG = "YOUR_WX_APP_SECRET";
    /**
     * The keys that follow name entries in a WeChat response: the action type, the result, and its
     * return code and message.
     */
    public static final String WX_ACTION_INVITE = "invite";
    public static final String WX_ACTION = "action";
    public static final String WX_RESULT = "result";
    public static final String WX_RESULT_CODE = "ret";
    public static final String WX_RESULT_MSG = "msg";

    /**
     * Extra keys for passing a title, a message and thumbnail byte data to the message-display
     * activity.
     */
    public static class ShowMsgActivity {
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
    }

    /**
     * Distinct integer codes for login captcha, register captcha, view visibility, game finish and
     * toast; success is 0 and Fail is -1.
     */
    public static final int PhoneLoginCaptcha = 1;
    public static final int PhoneRegisterCaptcha = 2;
    public static final int SetViewVisibility = 3;
    public static final int finishGame = 4;
    public static final int Toast = 5;
    public static final int success = 0;
    public static final int Fail = -1;
}
