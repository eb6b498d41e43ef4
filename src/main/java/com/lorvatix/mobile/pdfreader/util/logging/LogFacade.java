package com.lorvatix.mobile.pdfreader.util.logging;

import android.util.Log;

import com.lorvatix.mobile.pdfreader.util.Preconditions;

/**
 * Static logging entry point that forwards to a replaceable {@link LoggingDelegate}.
 */
public class LogFacade {

    /**
     * Uses the simple class name as the log tag.
     *
     * @param clazz the class to derive the tag from
     * @return the tag
     */
    private static String getTag(Class<?> clazz) {
        // Nested classes get only their own name, not the enclosing class name, so two inner
        // classes with the same simple name share a tag.
        return clazz.getSimpleName();
    }

    /**
     * The delegate all log calls are forwarded to.
     */
    private static LoggingDelegate delegate = DefaultLoggingDelegate.getInstance();

    /**
     * Formats a log message without a locale.
     *
     * @param format the format
     * @param args   the args
     * @return the formatted message
     */
    private static String formatMessage(String format, Object... args) {
        // A null Locale means no localization is applied, so numbers come out the same whatever
        // the device locale is.
        return String.format(null, format, args);
    }


    /**
     * Changes the level on the delegate current at call time only; a delegate installed later by
     * setDelegate keeps its own level.
     */
    public static void setLevel(int level) {
        delegate.setMinimumLoggingLevel(level);
    }

    /**
     * set logging delegate
     *
     * @param del delegate
     */
    public static void setDelegate(LoggingDelegate del) {
        // Rejecting null here lets every static method below call the delegate without its own
        // null check.
        Preconditions.checkNotNull(del, "LoggingDelegate must not be null");
        delegate = del;
    }

    /**
     * Verbose.
     *
     * @param clazz the class used as tag
     * @param msg the msg
     */
    public static void verbose(Class<?> clazz, String msg) {
        if (delegate.isLoggable(Log.VERBOSE)) {
            delegate.verbose(getTag(clazz), msg);
        }
    }

    /**
     * Debug.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void debug(String tag, String msg) {
        if (delegate.isLoggable(Log.DEBUG)) {
            delegate.debug(tag, msg);
        }
    }

    /**
     * Debug format.
     *
     * @param tag    the tag
     * @param format the format
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    public static void debugFormat(String tag, String format, Object arg1, Object arg2) {
        // The level check comes before formatting, so disabled debug output never pays for
        // String.format.
        if (delegate.isLoggable(Log.DEBUG)) {
            delegate.debug(tag, formatMessage(format, arg1, arg2));
        }
    }

    /**
     * Debug format.
     *
     * @param tag    the tag
     * @param format the format
     * @param arg1   the first argument
     * @param arg2   the second argument
     * @param arg3   the third argument
     */
    public static void debugFormat(String tag, String format, Object arg1, Object arg2, Object arg3) {
        if (delegate.isLoggable(Log.DEBUG)) {
            delegate.debug(tag, formatMessage(format, arg1, arg2, arg3));
        }
    }

    /**
     * Log throwable.
     *
     * @param tag the tag
     * @param msg the msg
     * @param t   the throwable
     */
    public static void logThrowable(String tag, String msg, Throwable t) {
        // Throwables are gated on ERROR, so they are dropped whenever plain error messages are.
        if (delegate.isLoggable(Log.ERROR)) {
            delegate.error(tag, msg, t);
        }
    }

    /**
     * Is debug enabled boolean.
     *
     * @return whether debug messages are logged
     */
    public static boolean isDebugEnabled() {
        // Lets callers skip building expensive messages when debug output would be discarded
        // anyway.
        return delegate.isLoggable(Log.DEBUG);
    }

    /**
     * Error.
     *
     * @param clazz the class used as tag
     * @param msg the msg
     */
    public static void error(Class<?> clazz, String msg) {
        if (delegate.isLoggable(Log.ERROR)) {
            delegate.error(getTag(clazz), msg);
        }
    }

    /**
     * Warn.
     *
     * @param tag     the tag
     * @param message the message
     */
    public static void warn(String tag, String message) {
        if (delegate.isLoggable(Log.WARN)) {
            delegate.warn(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (delegate.isLoggable(Log.ERROR)) {
            delegate.error(tag, message);
        }
    }
}
