package net.pelvevik.androidcolocator.util;

/**
 * Log levels, with android.util.Log's values.
 */
public final class LogCode {
    public static final int DEBUG = 3;
    public static final int WARN = 5;
    public static final int ERROR = 6;
}
