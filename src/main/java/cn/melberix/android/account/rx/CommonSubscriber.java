/*
 * Sorts each Retrofit response emitted by an Rx stream into success or failure and forwards the
 * result to two optional listeners. onNext decides by HTTP status. Status 200 and 204 succeed.
 * Status 404 and any response without an error body fail with the status code and message. Other
 * error bodies are parsed as JSON HttpErrorBody and given a display message from ErrorCodeTips.
 * onError maps stream errors to a code and message for the failure listener, and it also builds a
 * ResponseBody that is only logged.
 */
package cn.melberix.android.account.rx;

import android.support.annotation.NonNull;

import cn.melberix.android.account.bean.CodeException;
import cn.melberix.android.account.bean.HttpErrorBody;
import cn.melberix.android.account.listener.NetFailResultListener;
import cn.melberix.android.account.listener.NetSuccessResultListener;
import cn.melberix.android.account.listener.ResponseListener;
import cn.melberix.android.account.util.LogUtils;
import cn.melberix.android.account.util.PlatformConfig;

import com.google.gson.Gson;

import io.reactivex.subscribers.ResourceSubscriber;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * <pre>
 *     @Deacription:        IO错误或者逻辑错误统一处理类
 * </pre>
 */

public abstract class CommonSubscriber<T> extends ResourceSubscriber<Response<T>> implements ResponseListener<Response<T>> {
    /**
     * Both listeners stay null with the no-argument constructor, and onSuccess and onFailure check
     * for null, so such a subscriber reports nothing unless a subclass overrides those methods.
     */
    private NetSuccessResultListener mNetSuccessResultListener;
    private NetFailResultListener mNetFailureResultListener;

    public CommonSubscriber(@NonNull NetSuccessResultListener netSuccessResultListener, @NonNull NetFailResultListener netFailureResultListener) {
        mNetSuccessResultListener = netSuccessResultListener;
        mNetFailureResultListener = netFailureResultListener;
    }

    public CommonSubscriber() {
    }

    /**
     * Status 200 and 204 both go to onSuccess, so a 204 hands the listener whatever body() returns
     * for an empty reply. Status 404 skips body parsing and reports, for example, "404" with the
     * HTTP reason text.
     */
    @Override
    public void onNext(Response<T> tResponse) {
        if (tResponse.code() == 200) {
            onSuccess(tResponse);
        } else if (tResponse.code() == 204) {
            onSuccess(tResponse);
        } else if (tResponse.code() == 404) {
            onFailure(tResponse.code() + "", tResponse.message());
        } else if (tResponse.errorBody() != null) {
            try {
                Gson mGson = new Gson();
                // string() reads the body stream, so it is read once here and kept in a local.
                String responseBody = tResponse.errorBody().string();
                HttpErrorBody httpErrorBody = mGson.fromJson(responseBody, HttpErrorBody.class);
                if (httpErrorBody != null) {
                    // E_0 / E_1: token unauthorized or login expired, drop the stored login state
                    if ("E_0".equals(httpErrorBody.getError_code()) || "E_1".equals(httpErrorBody.getError_code())) {
                        // Clearing runs before onFailure, so the listener is called after the
                        // stored state has been cleared.
                        PlatformConfig.clear();
                    }
                    onFailure(httpErrorBody.getError_code(), ErrorCodeTips.getInstance().getTip(httpErrorBody.getError_code()));
                } else {
                    onFailure(tResponse.code() + "", tResponse.message());
                }
            } catch (Exception je) {
                onFailure(tResponse.code() + "", tResponse.message());
            }
        } else {
            onFailure(tResponse.code() + "", tResponse.message());
        }
    }

    @Override
    public void onComplete() {
    }

    /**
     * An HTTP error reports its status code. An IOException becomes 800003 with a network-settings
     * message, and a CodeException keeps its own code. Anything else becomes 800004 with the
     * throwable's message appended.
     */
    @Override
    public void onError(Throwable throwable) {
        String errorCode;
        String errorMsg;
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            errorCode = httpException.code() + "";
            errorMsg = httpException.getMessage();
        } else if (throwable instanceof IOException) {
            errorCode = "800003";
            errorMsg = "网络错误，请检查您的网络设置";
        } else if (throwable instanceof CodeException) {
            CodeException codeException = (CodeException) throwable;
            errorCode = codeException.getCode() + "";
            errorMsg = codeException.getMessage();
        } else {

            errorCode = "800004";
            errorMsg = "未知错误:" + throwable.getMessage();
        }
        throwable.printStackTrace();
        onFailure(errorCode, errorMsg);
        // The listener has already been called once above. The private onFailure overload below
        // only logs this body's message.
        ResponseBody<T> response = createErrorResponseBody(throwable);
        onFailure(response);
    }

    /**
     * Uses its own code set here, with 600 for IO and 800 for unknown errors, apart from the
     * 8000xx codes in onError. Its result only feeds the log.
     */
    private ResponseBody<T> createErrorResponseBody(Throwable throwable) {
        ResponseBody<T> response = new ResponseBody<>();
        String errorCode;
        String errorMsg;
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            errorCode = httpException.code() + "";
            errorMsg = httpException.message();
            response.setCode(errorCode);
            response.setMsg(errorMsg);

        } else if (throwable instanceof IOException) {
            errorCode = "600";
            errorMsg = "网络错误，请检查您的网络设置";
            response.setCode(errorCode);
            response.setMsg(errorMsg);
        } else if (throwable instanceof CodeException) {
            CodeException codeException = (CodeException) throwable;
            errorCode = codeException.getCode();
            errorMsg = codeException.getMessage();
            response.setCode(errorCode);
            response.setMsg(errorMsg);

        } else {
            errorCode = "800";
            errorMsg = "未知错误:" + throwable.getMessage();
            response.setCode(errorCode);
            response.setMsg(errorMsg);
        }
        throwable.printStackTrace();
        return response;
    }

    /**
     * Passes only the parsed body to the listener, so headers and status are not forwarded.
     */
    @Override
    public void onSuccess(Response<T> response) {
        if (mNetSuccessResultListener != null)
            mNetSuccessResultListener.onSuccess(response.body());
    }

    @Override
    public void onFailure(String errorCode, String errorMsg) {
        if (mNetFailureResultListener != null) {
            mNetFailureResultListener.onFailure(errorCode, errorMsg);
        }
    }

    /**
     * This is a private overload chosen by parameter type, and it never reaches the listeners.
     */
    private void onFailure(ResponseBody<T> response) {
        if (response != null) {
            LogUtils.d("fail:" + response.getMsg());
        }

    }
}
