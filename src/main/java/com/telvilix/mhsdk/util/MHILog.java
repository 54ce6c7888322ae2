package com.telvilix.mhsdk.util;

import java.io.File;

/**
 * Logging contract with an integer level threshold, per-level overloads and a backing log file.
 * Debug, info, warn and verbose each accept plain values, a format with arguments, or a tag and
 * throwable with or without a format. Error lacks the tag-and-throwable-only form, and fatal,
 * notice and trace take plain values only. A call like logDebug("x", 1) binds to the format
 * overload, which Java picks as more specific than the plain varargs one.
 */
interface MHILog {

    int getLogLevel();

    void setLogLevel(int value);

    void logDebug(Object... options);

    void logDebug(String format, Object... options);

    void logDebug(String tag, Throwable throwable, String format, Object... options);

    void logDebug(String tag, Throwable throwable);

    void logInfo(Object... options);

    void logInfo(String format, Object... options);

    void logInfo(String tag, Throwable throwable, String format, Object... options);

    void logInfo(String tag, Throwable throwable);

    void logWarn(Object... options);

    void logWarn(String format, Object... options);

    void logWarn(String tag, Throwable throwable, String format, Object... options);

    void logWarn(String tag, Throwable throwable);

    void logError(Object... options);

    void logError(String format, Object... options);

    void logError(String tag, Throwable throwable, String format, Object... options);

    void logFatal(Object... options);

    void logNotice(Object... options);

    void logTrace(Object... options);


    void logVerbose(Object... options);

    void logVerbose(String format, Object... options);

    void logVerbose(String tag, Throwable throwable, String format, Object... options);

    void logVerbose(String tag, Throwable throwable);


    File getLogFile();

    boolean isLoggable(String tag, int level);

    String getLevelName(int level);
}
