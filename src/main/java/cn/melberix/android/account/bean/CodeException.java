/*
 * Unchecked exception that keeps an error code beside its message; the code is fixed when the
 * exception is constructed.
 */
package cn.melberix.android.account.bean;

/**
 * 带错误码的异常
 */
public class CodeException extends RuntimeException {
    private final String code;

    public CodeException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
