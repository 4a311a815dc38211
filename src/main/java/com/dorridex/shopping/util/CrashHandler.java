/*
 * A single shared handler that logs an uncaught exception's thread name and stack trace at error
 * level, then passes the same thread and exception on to the default handler that was in place
 * when init ran. init only records that previous handler; it does not install this object itself.
 */
package com.dorridex.shopping.util;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常的处理：记录日志后交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself keeps an init made after installation from making this handler forward
        // to itself in an endless loop.
        if (current != this) {
            defaultHandler = current;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.getInstance().error("CrashHandler", thread.getName() + " " + Log.getStackTraceString(ex));
        // With no previous handler recorded, the exception is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
