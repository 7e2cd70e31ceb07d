/*
 * Parsed server error response; only error_code is kept and read from it.
 */
package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 服务端错误响应体
 */
public class HttpErrorBody implements Serializable {
    private String error_code;

    public String getError_code() {
        return error_code;
    }
}
