// Stands in for the vendor PDF SDK (com.lorvatix.mobile.pdfreader), which no registry serves; own code written from its callers.
package com.lorvatix.mobile.pdfreader.util.logging;

/**
 * 日志输出的实现，级别为 android.util.Log 的常量
 */
public interface LoggingDelegate {
    void setMinimumLoggingLevel(int level);

    boolean isLoggable(int level);

    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable t);
}
