/*
 * Static logging front end: each call forwards to the MHILog installed by MHLog.init, or, while
 * none is installed, formats the message itself and prints it to logcat only. The fallback path
 * mirrors MHLog's. logWithStack takes caller frames when no tag is given, logInternal derives the
 * tag from the first frame's file name, formatMessage builds the header, and printLog finds the
 * android.util.Log method by reflection from the level letter. Before installation the query
 * helpers return null, false, Integer.MAX_VALUE, an empty string, or do nothing.
 */
package com.telvilix.mhsdk.util;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class MxLog {
    /**
     * Reflected Log methods keyed by level letter, with and without a Throwable, filled the first
     * time each level is used on the fallback path.
     */
    private static final HashMap<String, Method> shortMethodCache = new HashMap<>();
    private static final HashMap<String, Method> throwableMethodCache = new HashMap<>();
    /**
     * Package-private so that MHLog.init can set it; null selects the fallback path.
     */
    static MHILog logger;
    /**
     * android.util.Log, looked up by name at the first print; it stays null where that class can't
     * be loaded, and each later print tries again.
     */
    private static Class logClass;

    /**
     * Gives the logger's log directory, or null before init or when neither directory is usable.
     */
    public static File getLogDir() {
        if (logger == null) {
            return null;
        }

        return logger.getLogFile();
    }

    /**
     * A call with one string binds here as the tag with no args, because (String, Object...) is
     * more specific than (Object...), so the message is only the header. Passing a null format
     * with args makes the installed logger join them.
     */
    public static void verbose(String tag, Object... args) {
        if (logger == null) {
            logWithStack("V", tag, null, null, args);
        } else {
            logger.logVerbose(tag, null, null, args);
        }
    }

    public static void verbose(Object... args) {
        if (logger == null) {
            logWithStack("V", null, null, null, args);
        } else {
            logger.logVerbose(args);
        }
    }

    /**
     * A separate name is needed because verbose(String, Object...) already takes a tag in that
     * first position.
     */
    public static void verbose2(String format, Object... args) {
        if (logger == null) {
            logWithStack("V", null, null, format, args);
        } else {
            logger.logVerbose(format, args);
        }
    }

    public static void debug(String tag, Throwable throwable, String format, Object... args) {
        if (logger == null) {
            logWithStack("D", tag, throwable, format, args);
        } else {
            logger.logDebug(tag, throwable, format, args);
        }
    }

    public static void debug(String tag, Object... args) {
        if (logger == null) {
            logWithStack("D", tag, null, null, args);
        } else {
            logger.logDebug(tag, null, null, args);
        }
    }

    public static void debug(String tag, Throwable throwable) {
        if (logger == null) {
            logWithStack("D", tag, throwable, null, new Object[0]);
        } else {
            logger.logVerbose(tag, throwable);
        }
    }

    public static void debug(Object... args) {
        if (logger == null) {
            logWithStack("D", null, null, null, args);
        } else {
            logger.logDebug(args);
        }
    }

    public static void debug2(String format, Object... args) {
        if (logger == null) {
            logWithStack("D", null, null, format, args);
        } else {
            logger.logDebug(format, args);
        }
    }

    public static void debug2(Object... args) {
        if (logger == null) {
            logWithStack("D", null, null, null, args);
        } else {
            logger.logInfo(args);
        }
    }

    public static void info(String tag, Throwable throwable, String format, Object... args) {
        if (logger == null) {
            logWithStack("I", tag, throwable, format, args);
        } else {
            logger.logInfo(tag, throwable, format, args);
        }
    }

    public static void info(String tag, Object... args) {
        if (logger == null) {
            logWithStack("I", tag, null, null, args);
        } else {
            logger.logInfo(tag, null, null, args);
        }
    }

    public static void info(String tag, Throwable throwable) {
        if (logger == null) {
            logWithStack("I", tag, throwable, null, new Object[0]);
        } else {
            logger.logDebug(tag, throwable);
        }
    }

    public static void info(Object... args) {
        if (logger == null) {
            logWithStack("I", null, null, null, args);
        } else {
            logger.logWarn(args);
        }
    }

    public static void info2(String format, Object... args) {
        if (logger == null) {
            logWithStack("I", null, null, format, args);
        } else {
            logger.logInfo(format, args);
        }
    }

    public static void info2(Object... args) {
        if (logger == null) {
            logWithStack("I", null, null, null, args);
        } else {
            logger.logError(args);
        }
    }

    public static void warn(String tag, Throwable throwable, String format, Object... args) {
        if (logger == null) {
            logWithStack("W", tag, throwable, format, args);
        } else {
            logger.logWarn(tag, throwable, format, args);
        }
    }

    public static void warn(String tag, Object... args) {
        if (logger == null) {
            logWithStack("W", tag, null, null, args);
        } else {
            logger.logWarn(tag, null, null, args);
        }
    }

    public static void warn(String tag, Throwable throwable) {
        if (logger == null) {
            logWithStack("W", tag, throwable, null, new Object[0]);
        } else {
            logger.logInfo(tag, throwable);
        }
    }

    public static void warn(Object... args) {
        if (logger == null) {
            logWithStack("W", null, null, null, args);
        } else {
            logger.logFatal(args);
        }
    }

    public static void warn2(String format, Object... args) {
        if (logger == null) {
            logWithStack("W", null, null, format, args);
        } else {
            logger.logWarn(format, args);
        }
    }

    public static void warn2(Object... args) {
        if (logger == null) {
            logWithStack("W", null, null, null, args);
        } else {
            logger.logNotice(args);
        }
    }

    public static void error(String tag, Throwable throwable, String format, Object... args) {
        if (logger == null) {
            logWithStack("E", tag, throwable, format, args);
        } else {
            logger.logError(tag, throwable, format, args);
        }
    }

    public static void error(String tag, Object... args) {
        if (logger == null) {
            logWithStack("E", tag, null, null, args);
        } else {
            logger.logError(tag, null, null, args);
        }
    }

    public static void error(String tag, Throwable throwable) {
        if (logger == null) {
            logWithStack("E", tag, throwable, null, new Object[0]);
        } else {
            logger.logWarn(tag, throwable);
        }
    }

    public static void error(Object... args) {
        if (logger == null) {
            logWithStack("E", null, null, null, args);
        } else {
            logger.logTrace(args);
        }
    }

    public static void error2(String format, Object... args) {
        if (logger == null) {
            logWithStack("E", null, null, format, args);
        } else {
            logger.logError(format, args);
        }
    }

    /**
     * Before init the answer is false, whatever the tag and level.
     */
    public static boolean isLoggable(String tag, int level) {
        if (logger == null) {
            return false;
        }

        return logger.isLoggable(tag, level);
    }

    public static int getLevel() {
        if (logger == null) {
            // Integer.MAX_VALUE is above every Log level, so callers that compare against it treat
            // everything as filtered.
            return Integer.MAX_VALUE;
        }

        return logger.getLogLevel();
    }

    public static void setLevel(int level) {
        if (logger == null) {
            return;
        }

        logger.setLogLevel(level);
    }

    /**
     * Returns the logger's tail text, up to the requested bytes, or an empty string before init.
     */
    public static String readLatestLog(int bytes) {
        if (logger == null) {
            return "";
        }

        return logger.getLevelName(bytes);
    }

    /**
     * Fallback printer: level "E" becomes Log.e, and so on; any lookup or call error is printed
     * and ignored.
     */
    private static void printLog(String level, String tag, String message, Throwable throwable) {
        if (logClass == null) {
            try {
                logClass = Class.forName("android.util.Log");
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (logClass == null) {
            return;
        }

        try {
            if (throwable == null) {
                Method method = shortMethodCache.get(level);
                if (method == null) {
                    String methodName = level.toLowerCase(Locale.getDefault());
                    method = logClass.getMethod(methodName, String.class, String.class);
                    shortMethodCache.put(level, method);
                }

                method.invoke(logClass, tag, message);
            } else {
                Method method = throwableMethodCache.get(level);
                if (method == null) {
                    String methodName = level.toLowerCase(Locale.getDefault());
                    method = logClass.getMethod(methodName, String.class, String.class, Throwable.class);
                    throwableMethodCache.put(level, method);
                }

                method.invoke(logClass, tag, message, throwable);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String joinArgs(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(" \t");
            }

            sb.append(arg);
        }

        return sb.toString();
    }

    /**
     * Same layout as MHLog's header without the pid and deputy label, for example
     * "[56]<42/10>[onCreate/run]: text"; the builders are created fresh on each call, so no state
     * is shared. Callers pass a non-null callStack only when its first element is non-null, so the
     * trailing-slash removal always has a character to delete.
     */
    private static String formatMessage(StackTraceElement[] callStack, String format, Object... args) {
        StringBuilder messageBuilder = new StringBuilder();
        StringBuilder lineNumberBuilder = new StringBuilder();
        StringBuilder methodNameBuilder = new StringBuilder();

        messageBuilder.append("[");
        messageBuilder.append(Thread.currentThread().getId());
        messageBuilder.append("]");
        if (callStack != null) {
            for (StackTraceElement element : callStack) {
                if (element != null) {
                    lineNumberBuilder.append(element.getLineNumber());
                    lineNumberBuilder.append("/");
                    methodNameBuilder.append(element.getMethodName());
                    methodNameBuilder.append("/");
                }
            }
            lineNumberBuilder.deleteCharAt(lineNumberBuilder.length() - 1);
            methodNameBuilder.deleteCharAt(methodNameBuilder.length() - 1);

            messageBuilder.append("<");
            messageBuilder.append(lineNumberBuilder.toString());
            messageBuilder.append(">[");
            messageBuilder.append(methodNameBuilder.toString());
            messageBuilder.append("]: ");
        }
        // A format that doesn't match its args throws from String.format straight to the caller.
        if (format == null) {
            return messageBuilder.append(joinArgs(args)).toString();
        } else {
            return messageBuilder.append(String.format(format, args)).toString();
        }
    }

    private static void logInternal(StackTraceElement[] callStack, String level, String tag, Throwable throwable, String format, Object... args) {
        String message;
        // The tag comes from the first kept frame, the direct caller of MxLog; a frame without a
        // file name gives an empty tag.
        if (tag == null && callStack != null && callStack.length > 0 && callStack[0] != null) {
            tag = callStack[0].getFileName();
            if (tag == null) {
                tag = "";
            }
            int length = tag.length();
            // For example, "LoginActivity.java" becomes "LoginActivity".
            if (length > 5 && tag.substring(length - 5).equals(".java")) {
                tag = tag.substring(0, length - 5);
            }

            message = formatMessage(callStack, format, args);
        } else {
            message = formatMessage(null, format, args);
        }

        // Nothing is written to a file on this path; only logcat receives the message.
        printLog(level, tag, message, throwable);
    }

    /**
     * With no installed logger there is one frame fewer between the caller and the capture than in
     * MHLog, so the window starts at 4: getStackTrace's own frames, this method and the public
     * MxLog method sit below it.
     */
    private static void logWithStack(String level, String tag, Throwable throwable, String format, Object... args) {
        StackTraceElement[] callStack = null;
        if (tag == null) {
            callStack = Thread.currentThread().getStackTrace();
        }

        // skip the logging frames and keep the caller's frames
        logInternal(callStack != null ? Arrays.copyOfRange(callStack, 4, 7) : null, level, tag, throwable, format, args);
    }

}
