/*
 * Sits in front of the previous default uncaught-exception handler: init records that handler and
 * installs this one. Each crash is logged when its message mentions the SDK's package name, then
 * always passed on to the recorded handler. init must run before any crash reaches
 * uncaughtException.
 */
package cn.melberix.android.account.exception;

import android.content.Context;

import cn.melberix.android.account.MelbeRixAccount;
import cn.melberix.android.account.util.LogUtils;

/**
 * description：异常处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = null;
    private Context mContext;
    //系统默认的异常处理（默认情况下，系统会终止当前的异常程序）
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;


    public static CrashHandler getInstance() {
        // Builds a new handler on every call and overwrites the static field; nothing is reused.
        instance = new CrashHandler();
        return instance;
    }

    public void init(Context ctx) {
        mContext = ctx;
        //获取系统默认的UncaughtException处理器
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String msg = throwable.getLocalizedMessage();
        if (msg != null && msg.contains(MelbeRixAccount.class.getPackage().getName())) {
            LogUtils.d("catch");
        }
        // 交给系统默认的UncaughtExceptionHandler处理
        mUncaughtExceptionHandler.uncaughtException(thread, throwable);
    }
}
