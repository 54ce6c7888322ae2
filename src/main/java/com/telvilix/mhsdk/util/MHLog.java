/*
 * Sends log calls to logcat and, when MHConstants.isApp() is true, also to a ring of files capped
 * at about 1 MiB each; it can also read the most recent text back. Each public level method drops
 * the call if the configured level is higher. Otherwise logWithStack may capture caller frames,
 * and logInternal works out a tag and builds the message while holding a class-wide lock. printLog
 * then sends the message to the matching android.util.Log method, and writeLine appends a
 * timestamped line. Files are named prefix + serial + suffix, and the serial wraps at maxFileCount
 * and is kept in SharedPreferences. init must run before MxLog forwards anything here.
 */
package com.telvilix.mhsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class MHLog implements MHILog {
    private static final int pid = android.os.Process.myPid();
    /**
     * When MHAppRuntimeInfo.isDeputy() is true, this holds a fixed label, the suffix from
     * getDeputyIndexSuffix and a hyphen; otherwise it is empty and the header shows only the pid.
     */
    private static final String deputyTag = MHAppRuntimeInfo.isDeputy() ? "副号" + MHAppRuntimeInfo.getDeputyIndexSuffix() + "-" : "";
    /**
     * Start of every header; formatMessage appends the thread id and a closing bracket, so pid
     * 1234 on thread 56 with no deputy label gives "[1234/56]".
     */
    private static final String logTagPrefix = "[" + deputyTag + pid + "/";
    /**
     * Last logger made by init; each init call replaces it, and isInstalled only checks that it is
     * set.
     */
    private static MHLog instance;
    private final boolean writeToFile;
    /**
     * Index of the file being appended to, from 0 to maxFileCount - 1; it is read from preferences
     * at construction and saved each time it advances.
     */
    private int currentSerial;
    /**
     * Lowest android.util.Log priority that gets through; VERBOSE (2) lets every level through.
     */
    private int logLevel = Log.VERBOSE;
    /**
     * Size of the file ring: serials run from 0 to 9 and then wrap.
     */
    private int maxFileCount = 10;
    private String externalDirPath = null;
    private String internalDirPath = null;
    /**
     * When true, getLogFile falls back to the internal files directory if the external one is
     * missing.
     */
    private boolean internalFallback;
    private String filePrefix;
    private String fileSuffix;
    private final String prefsName = "mxlog";
    private final String snKey = "currentSN";
    /**
     * Like the three builders and two caches below, this is not thread-safe, so logInternal uses
     * them only while holding the MHLog.class lock.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    @NonNull
    private StringBuilder headerBuilder = new StringBuilder();
    @NonNull
    private StringBuilder lineNumberBuilder = new StringBuilder();
    @NonNull
    private StringBuilder methodNameBuilder = new StringBuilder();
    /**
     * Reflected android.util.Log methods keyed by level letter, one map for (tag, message) and one
     * for (tag, message, Throwable), so each method is looked up only once per level.
     */
    private HashMap<String, Method> shortMethodCache = new HashMap<>();
    private HashMap<String, Method> throwableMethodCache = new HashMap<>();

    private MHLog(Context context, String filePrefix, String fileSuffix, boolean internalFallback) {
        // File output is decided once here; when isApp() is false, logInternal only prints to
        // logcat.
        writeToFile = MHConstants.isApp();

        this.filePrefix = filePrefix;
        this.fileSuffix = fileSuffix;
        this.internalFallback = internalFallback;
        // Resumes at the serial saved by the last rotation, so a restart keeps appending to that
        // file rather than starting at 0.
        currentSerial = loadSerial();

        initDirs(context);
    }

    private int loadSerial() {
        // Reads through SundryUtil.getContext() rather than the constructor's context, so that
        // call must already give a context when init runs; 0 comes back when nothing was saved.
        SharedPreferences preferences = SundryUtil.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getInt(snKey, 0);
    }

    private void saveSerial(int currentSN) {
        SharedPreferences.Editor editor = SundryUtil.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(snKey, currentSN);
        // apply() makes the value visible to later reads in this process at once and writes it to
        // disk in the background.
        editor.apply();
    }

    public static void init(Context context, String filePrefix, String fileSuffix, boolean internalFallback) {
        // Replacing the instance also points MxLog at it, so from now on MxLog's static methods
        // stop using their own logcat-only path.
        instance = new MHLog(context, filePrefix, fileSuffix, internalFallback);
        MxLog.logger = instance;
    }

    public static boolean isInstalled() {
        return instance != null;
    }

    private void initDirs(Context context) {
        // Both paths are still null when the constructor calls this, so the lookup runs then; a
        // directory that can't be obtained leaves its path null, and getLogFile skips it.
        if (externalDirPath == null || internalDirPath == null
                || externalDirPath.length() == 0 || internalDirPath.length() == 0) {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                externalDirPath = file.getAbsolutePath();
            }

            file = context.getFilesDir();
            if (file != null) {
                internalDirPath = file.getAbsolutePath();
            }
        }
    }

    private int getLastSerial() {
        // The serial just before 0 in the ring, which lets getLevelName step back from file 0 to
        // file 9.
        return maxFileCount - 1;
    }

    private int getCurrentSerial() {
        return currentSerial;
    }

    @Override
    public File getLogFile() {
        File dir = null;
        boolean exists = false;
        if (externalDirPath != null) {
            dir = new File(externalDirPath);
            if (dir.exists()) {
                exists = true;
            }
        }
        if (!exists && internalFallback && internalDirPath != null) {
            dir = new File(internalDirPath);
            if (dir.exists()) {
                exists = true;
            }
        }
        return exists ? dir : null;
    }

    private File getLogFileAt(int serial) {
        File dir = getLogFile();
        if (dir == null) {
            return null;
        }

        // For example, prefix "mx_", serial 3 and suffix ".txt" give "mx_3.txt" in that directory;
        // the file may not exist yet.
        return new File(dir, filePrefix + serial + fileSuffix);
    }

    private File getWritableLogFile(int textLength) {
        try {
            File latestFile = getLogFileAt(currentSerial);
            if (latestFile == null) {
                return null;
            }

            // Rotates when the line would push the file past 1,048,576: a file at 1,048,500 bytes
            // plus a 200-char line gives 1,048,700, so the serial moves on. A textLength of 0
            // never rotates, which is how getLevelName gets the current file without side effects.
            if (textLength > 0 && latestFile.length() + textLength > 1024 * 1024) {  // bytes
                ++currentSerial;
                // Wraps the ring: from serial 9 the next value is 10, which becomes 0.
                if (currentSerial >= maxFileCount) {
                    currentSerial = 0;
                }

                // Saved before the target is cleared, so a restart resumes at the new serial.
                saveSerial(currentSerial);

                latestFile = getLogFileAt(currentSerial);
                if (latestFile != null) {
                    // The target holds the oldest text in the ring; deleting it lets writeLine's
                    // append start an empty file.
                    latestFile.delete();
                }
            }

            return latestFile;
        } catch (Exception e) {
            // Any failure only goes to logcat under "MxLog", and the null returned below makes
            // writeLine drop the line.
            Log.e("MxLog", MHExceptionUtil.getStackTraceString(e));
        }

        return null;
    }

    protected void writeLine(String level, String tag, String message) {
        long now = System.currentTimeMillis();
        // Builds "[yyyy-MM-dd HH:mm:ss.mmm]"; for example, a time whose millisecond part is 7 gets
        // ".007".
        String time = "[" + dateFormat.format(now) + String.format(Locale.getDefault(), ".%03d", now % 1000) + "]";
        // Level letter, tag padded on the right to 24 chars, then the message, separated by tabs
        // and ended by a newline; the entry spans more than one line only when the message holds
        // newlines, as a stack trace does.
        String text = time + String.format(Locale.getDefault(), "%s\t%-24s\t%s\n", level, tag, message);

        // Passing the length lets the file rotate before this line is added, so one entry is never
        // split across two files.
        File latestFile = getWritableLogFile(text.length());
        if (latestFile == null) {
            return;
        }

        FileOutputStream outputStream = null;
        try {
            // Opened in append mode and closed after each line; nothing stays open between calls.
            outputStream = new FileOutputStream(latestFile, true);
            outputStream.write(text.getBytes());
        } catch (Exception e) {
            Log.e("MxLog", MHExceptionUtil.getStackTraceString(e));
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Puts a space and a tab between values and prints null as "null"; no args give an empty
     * string.
     */
    private String joinArgs(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(" \t");
            }
            sb.append(arg);
        }

        return sb.toString();
    }

    private String formatMessage(@Nullable StackTraceElement[] callStack, String format, Object... args) {
        headerBuilder.delete(0, headerBuilder.length());
        lineNumberBuilder.delete(0, lineNumberBuilder.length());
        methodNameBuilder.delete(0, methodNameBuilder.length());

        headerBuilder.append(logTagPrefix).append(Thread.currentThread().getId()).append("]");
        if (callStack != null) {
            // Null entries come from copyOfRange padding past the end of a short stack, and they
            // are skipped.
            for (StackTraceElement element : callStack) {
                if (element != null) {
                    lineNumberBuilder.append(element.getLineNumber()).append("/");
                    methodNameBuilder.append(element.getMethodName()).append("/");
                }
            }
            lineNumberBuilder.deleteCharAt(lineNumberBuilder.length() - 1);
            methodNameBuilder.deleteCharAt(methodNameBuilder.length() - 1);

            headerBuilder.append("<").append(lineNumberBuilder.toString()).append(">[").append(methodNameBuilder.toString()).append("]: ");
        }
        // With no format the args are joined; otherwise String.format applies them, and an
        // IllegalFormatException from a format that doesn't fit the args is not caught in this
        // class.
        if (format == null) {
            return headerBuilder.append(joinArgs(args)).toString();
        } else {
            return headerBuilder.append(String.format(format, args)).toString();
        }
    }

    /**
     * Calls android.util.Log by reflection, using the lowercased level letter as the method name:
     * "W" becomes Log.w(tag, message) or Log.w(tag, message, throwable). Lookup and invoke errors
     * are printed and swallowed, so the file write that follows still runs.
     */
    private void printLog(String level, String tag, String message, Throwable throwable) {
        try {
            if (throwable == null) {
                Method method = shortMethodCache.get(level);
                if (method == null) {
                    method = Log.class.getMethod(level.toLowerCase(Locale.getDefault()), String.class, String.class);
                    shortMethodCache.put(level, method);
                }

                // Log.class is passed as the receiver, which invoke ignores for a static method.
                method.invoke(Log.class, tag, message);
            } else {
                Method method = throwableMethodCache.get(level);
                if (method == null) {
                    method = Log.class.getMethod(level.toLowerCase(Locale.getDefault()), String.class, String.class, Throwable.class);
                    throwableMethodCache.put(level, method);
                }

                method.invoke(Log.class, tag, message, throwable);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formatting, printing and writing all happen under the MHLog.class lock, which serializes the
     * shared builders, the date format, the caches and file rotation across threads.
     */
    private void logInternal(@Nullable StackTraceElement[] callStack, String level, String tag, Throwable throwable, String format, Object... args) {
        String message;
        synchronized (MHLog.class) {
            // A tag is derived only when none was given and a caller frame exists; an explicit tag
            // also leaves the frame details out of the message.
            if (tag == null && callStack != null && callStack.length > 0 && callStack[0] != null) {
                tag = callStack[0].getFileName();
                int length = tag.length();
                // For example, "MainActivity.java" (17 chars) becomes "MainActivity"; other
                // extensions and a bare ".java" stay as they are.
                if (length > 5 && tag.substring(length - 5).equals(".java")) {
                    tag = tag.substring(0, length - 5);
                }

                message = formatMessage(callStack, format, args);
            } else {
                message = formatMessage(null, format, args);
            }

            printLog(level, tag, message, throwable);

            if (writeToFile) {
                if (throwable == null) {
                    writeLine(level, tag, message);
                } else {
                    // The file gets the stack trace as text here, because printLog already handed
                    // the throwable itself to logcat.
                    writeLine(level, tag, message + "\n" + SundryUtil.stackTraceToString(throwable));
                }
            }
        }
    }

    /**
     * Captures the stack only when no tag was supplied, because the frames feed both the tag and
     * the line/method part of the message.
     */
    private void logWithStack(String level, String tag, Throwable throwable, String format, Object... args) {
        StackTraceElement[] callStack = null;
        if (tag == null) {
            // Indexes below 5 cover getStackTrace itself, this method, the level method and the
            // MxLog method that called it, so the three kept frames start at MxLog's caller;
            // calling a level method directly, without MxLog, shifts this window by one frame.
            callStack = Thread.currentThread().getStackTrace();
        }

        // skip the logging frames and keep the caller's frames
        logInternal(callStack != null ? Arrays.copyOfRange(callStack, 5, 8) : null, level, tag, throwable, format, args);
    }

    @Override
    public void logVerbose(String tag, Throwable throwable, String format, Object... args) {
        // Each level method compares logLevel with its android.util.Log constant: after
        // setLogLevel(Log.WARN) (5), a debug call fails 5 <= 3 and returns before any stack
        // capture or formatting.
        if (logLevel <= Log.VERBOSE) {
            logWithStack("V", tag, throwable, format, args);
        }
    }

    @Override
    public void logVerbose(Object... args) {
        if (logLevel <= Log.VERBOSE) {
            logWithStack("V", null, null, null, args);
        }
    }

    @Override
    public void logVerbose(String format, Object... args) {
        if (logLevel <= Log.VERBOSE) {
            logWithStack("V", null, null, format, args);
        }
    }

    @Override
    public void logDebug(String tag, Throwable throwable, String format, Object... args) {
        if (logLevel <= Log.DEBUG) {
            logWithStack("D", tag, throwable, format, args);
        }
    }

    @Override
    public void logVerbose(String tag, Throwable throwable) {
        if (logLevel <= Log.VERBOSE) {
            // An empty args array makes the message just the header, and the throwable carries the
            // content.
            logWithStack("V", tag, throwable, null, new Object[0]);
        }
    }

    @Override
    public void logDebug(Object... args) {
        if (logLevel <= Log.DEBUG) {
            logWithStack("D", null, null, null, args);
        }
    }

    @Override
    public void logDebug(String format, Object... args) {
        if (logLevel <= Log.DEBUG) {
            logWithStack("D", null, null, format, args);
        }
    }

    @Override
    public void logInfo(Object... args) {
        if (logLevel <= Log.INFO) {
            logWithStack("I", null, null, null, args);
        }
    }

    @Override
    public void logInfo(String tag, Throwable throwable, String format, Object... args) {
        if (logLevel <= Log.INFO) {
            logWithStack("I", tag, throwable, format, args);
        }
    }

    @Override
    public void logDebug(String tag, Throwable throwable) {
        if (logLevel <= Log.DEBUG) {
            logWithStack("D", tag, throwable, null, new Object[0]);
        }
    }

    @Override
    public void logWarn(Object... args) {
        if (logLevel <= Log.WARN) {
            logWithStack("W", null, null, null, args);
        }
    }

    @Override
    public void logInfo(String format, Object... args) {
        if (logLevel <= Log.INFO) {
            logWithStack("I", null, null, format, args);
        }
    }

    @Override
    public void logError(Object... args) {
        if (logLevel <= Log.ERROR) {
            logWithStack("E", null, null, null, args);
        }
    }

    @Override
    public void logWarn(String tag, Throwable throwable, String format, Object... args) {
        if (logLevel <= Log.WARN) {
            logWithStack("W", tag, throwable, format, args);
        }
    }

    @Override
    public void logInfo(String tag, Throwable throwable) {
        if (logLevel <= Log.INFO) {
            logWithStack("I", tag, throwable, null, new Object[0]);
        }
    }

    @Override
    public void logFatal(Object... args) {
        if (logLevel <= Log.WARN) {
            logWithStack("W", null, null, null, args);
        }
    }

    @Override
    public void logWarn(String format, Object... args) {
        if (logLevel <= Log.WARN) {
            logWithStack("W", null, null, format, args);
        }
    }

    @Override
    public void logNotice(Object... args) {
        if (logLevel <= Log.WARN) {
            logWithStack("W", null, null, null, args);
        }
    }

    @Override
    public void logError(String tag, Throwable throwable, String format, Object... args) {
        if (logLevel <= Log.ERROR) {
            logWithStack("E", tag, throwable, format, args);
        }
    }

    @Override
    public void logWarn(String tag, Throwable throwable) {
        if (logLevel <= Log.WARN) {
            logWithStack("W", tag, throwable, null, new Object[0]);
        }
    }

    @Override
    public void logTrace(Object... args) {
        if (logLevel <= Log.ERROR) {
            logWithStack("E", null, null, null, args);
        }
    }

    @Override
    public void logError(String format, Object... args) {
        if (logLevel <= Log.ERROR) {
            logWithStack("E", null, null, format, args);
        }
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    @Override
    public String getLevelName(int bytes) {
        if (bytes <= 0) {
            return "";
        }

        bytes = Math.min(100 * 1024, bytes);

        // A length of 0 gets the current file without rotating it.
        File lastFile = getWritableLogFile(0);
        String tail = "";
        if (lastFile == null || lastFile.length() < bytes) {
            // Steps back one file, wrapping 0 to getLastSerial(): asking for 5,000 when file 0
            // holds 3,000 reads the last 2,000 from file 9.
            int prevSerial = getCurrentSerial() - 1;
            File prevFile = getLogFileAt(prevSerial < 0 ? getLastSerial() : prevSerial);
            if (prevFile != null && prevFile.exists()) {
                tail = readFileTail(prevFile, lastFile == null ? bytes : (int) (bytes - lastFile.length()));
            }
        }

        // The rest of the request is bytes minus the chars already read; for ASCII text in the
        // example that is 3,000, the whole current file.
        return tail + readFileTail(lastFile, bytes - tail.length());
    }

    /**
     * A request of 0 or less, or one larger than the file, reads the whole file; a missing file
     * has length 0, FileInputStream throws, and the result is an empty string.
     */
    private String readFileTail(File file, int bytes) {
        if (file == null) {
            return "";
        }

        if (bytes <= 0 || bytes > file.length()) {
            bytes = (int) file.length();
        }
        // Start offset of the tail: a 10,000-byte file with 2,000 requested skips to 8,000.
        int pos = (int) Math.max(0, file.length() - bytes);
        try {
            byte[] buffer = new byte[bytes];
            FileInputStream inputStream = new FileInputStream(file);
            inputStream.skip(pos);
            inputStream.read(buffer);
            inputStream.close();

            return new String(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
