// Stands in for the vendor PDF SDK (com.lorvatix.mobile.pdfreader), which no registry serves; own code written from its callers.
package com.lorvatix.mobile.pdfreader.util.logging;

import android.util.Log;

/**
 * 转交 android.util.Log 的日志实现（单例），默认只输出 WARN 及以上
 */
public class DefaultLoggingDelegate implements LoggingDelegate {
    private static final DefaultLoggingDelegate INSTANCE = new DefaultLoggingDelegate();

    private int minimumLevel = Log.WARN;

    public static DefaultLoggingDelegate getInstance() {
        return INSTANCE;
    }

    private DefaultLoggingDelegate() {
    }

    @Override
    public void setMinimumLoggingLevel(int level) {
        minimumLevel = level;
    }

    @Override
    public boolean isLoggable(int level) {
        return level >= minimumLevel;
    }

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
