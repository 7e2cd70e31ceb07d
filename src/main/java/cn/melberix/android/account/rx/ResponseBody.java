/*
 * Holds an error code and a message; the code can only be written here, while the message can also
 * be read back.
 */
package cn.melberix.android.account.rx;

/**
 * 请求失败时整理出的错误码与提示文字
 */
public class ResponseBody<T> {
    private String code;
    private String msg;

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
