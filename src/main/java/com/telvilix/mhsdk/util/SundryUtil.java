/*
 * Collects independent helpers used across the SDK: regex validators, null-tolerant equality and
 * array search, conversions between long arrays and lists, list reordering, number parsing with
 * fallbacks, hex and MD5 encoding, stack-trace formatting, text baseline math and a small URL
 * query parser. The only shared state is the cache-directory path and the time it was last looked
 * up. getCacheDir refreshes these at most once a minute and uses removeTrailingChar to normalise
 * the path. getContext and getResources only forward to MHAppRuntimeInfo, so their results are
 * whatever that class returns.
 */
package com.telvilix.mhsdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.junit.Assert;

@SuppressWarnings("unused")
public class SundryUtil {

    /**
     * Last resolved cache directory with trailing '/' removed, or null when the platform returned
     * no directory. Only getCacheDir reads and writes it, together with lastCacheDirCheck, the
     * wall-clock millis of the last successful lookup, where 0 forces a fresh lookup.
     */
    private static String cacheDirPath = "";
    private static long lastCacheDirCheck = 0;

    /**
     * Null input throws NullPointerException from matches. Accepts exactly 11 digits with a
     * non-zero first digit, so "10000000000" passes and "01234567890" fails.
     */
    public static boolean isValidUin(String uin) {
        return uin.matches("[1-9][0-9]{10}");
    }

    /**
     * Null and empty input return false before matches runs. The length test means only 11-digit
     * strings pass, even though the regex alone allows 5 to 18 digits.
     */
    public static boolean isValidAccount(String account) {
        return !TextUtils.isEmpty(account) && account.length() == 11 && account.matches("[0-9]{5,18}");
    }

    /**
     * Whole-string match of 4 to 16 ASCII digits; null input throws NullPointerException.
     */
    public static boolean isValidPin(String pin) {
        return pin.matches("[0-9]{4,16}");
    }

    /**
     * The cast makes the call resolve to the reflective Object overload below instead of recursing
     * into this method.
     */
    public static <T> int indexOf(final T[] array, final T itemToLookFor) {
        return indexOf((Object) array, itemToLookFor);
    }

    /**
     * Walks any array through java.lang.reflect.Array, so primitive arrays work too. For int[]{3,
     * 5} and what = 5, Array.get boxes each element, isEqual(5, 5) holds at i = 1, and 1 is
     * returned. Null, a non-array object or no match gives -1, and a null what matches the first
     * null element.
     */
    public static <T> int indexOf(Object array, T what) {
        if (array == null) {
            return -1;
        }

        if (array.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(array); ++ i) {
                if (isEqual(Array.get(array, i), what)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean isEqual(Object a, Object b) {
        // In this order:
        // 1. Fast reference equality check (might compare null):
        // 2. Null check:
        // 3. Equality check -- `equals` called on assumed not-null object:
        return a == b || (a != null && b != null && a.equals(b));
    }

    /**
     * 进行 String 比较，如果 a b 中有一个 null，返回 false，否则返回 equals 判断的结果。
     */
    public static boolean isStringEqual(String a, String b, boolean ignoreCase) {
        return a != null && b != null && (ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b));
    }

    /**
     * Any exception from exists is swallowed and reported as false. A null path throws from the
     * File constructor, before the try.
     */
    public static boolean fileExists(String path) {
        File f = new File(path);
        try {
            if (f.exists()) {
                return true;
            }

        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * A worker thread with no looper gets null from myLooper, so it compares unequal and returns
     * false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static GregorianCalendar toCalendar(long timeMillis) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timeMillis);
        return calendar;
    }

    /**
     * Null input yields an empty list rather than null; toStringList below applies the same rule,
     * with decimal strings.
     */
    public static ArrayList<Long> toLongList(long[] longArray) {
        ArrayList<Long> arrayList = new ArrayList<>();
        if (longArray != null) {
            for (long l : longArray) {
                arrayList.add(l);
            }
        }
        return arrayList;
    }

    public static ArrayList<String> toStringList(long[] longArray) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (longArray != null) {
            for (long l : longArray) {
                arrayList.add(String.valueOf(l));
            }
        }
        return arrayList;
    }

    @NonNull
    public static long[] toLongArray(List<Long> list) {
        // A null list gives an empty array; a null element throws NullPointerException when it is
        // unboxed.
        if (list == null) {
            return new long[0];
        }
        long[] array = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    @NonNull
    public static long[] toLongArray(Set<Long> set) {
        // The set is copied into a list first, so the array follows the set's iteration order; a
        // null set throws from the ArrayList constructor.
        return toLongArray(new ArrayList<>(set));
    }

    /**
     * Removes the first element equal to o, clamps position against the shortened list, then
     * inserts. Moving a in [a, b, c] to 5 removes it, clamps 5 to size 2 and gives [b, c, a]. If o
     * was absent it is simply inserted, so the list grows by one.
     */
    public static <T> void moveItem(List<T> list, T o, int position) {
        if (list == null) {
            return;
        }
        list.remove(o);
        if (position < 0) {
            position = 0;
        } else if (position > list.size()) {
            position = list.size();
        }
        list.add(position, o);
    }

    /**
     * Returns false and leaves the list unchanged for a null list or any index outside [0, size).
     * When i == j the swap changes nothing and still returns true.
     */
    public static <T> boolean swap(List<T> list, int i, int j) {
        if (list == null) {
            return false;
        }

        if (i < 0 || i >= list.size() || j < 0 || j >= list.size()) {
            return false;
        }

        T tmp = list.get(i);
        list.set(i, list.get(j));
        list.set(j, tmp);
        return true;
    }

    public static Context getContext() {
        return MHAppRuntimeInfo.getApplication();
    }

    public static Resources getResources() {
        return MHAppRuntimeInfo.getResources();
    }

    /**
     * Null, empty or whitespace-only input is false. Otherwise every character must be an ASCII
     * digit, so "12" is true and " 12" is false, because matches spans the whole input.
     */
    public static boolean isDigitsOnly(String str) {
        if (str == null || str.trim().length() == 0) {
            return false;
        }
        return Pattern.compile("[0-9]*", Pattern.CASE_INSENSITIVE).matcher(str).matches();
    }

    /**
     * t must be non-null; its printed trace is captured in memory and returned as text.
     */
    public static String stackTraceToString(Throwable t) {
        StringWriter w = new StringWriter();
        PrintWriter pw = new PrintWriter(w, true);
        t.printStackTrace(pw);
        pw.flush();
        w.flush();
        return w.toString();
    }

    /**
     * 将 symbolAndNumber 中 [index, elementsToConsume) 区间的元素逐行拼接;
     * @param symbolAndNumber 可为 null
     * @param index 起始下标
     * @param elementsToConsume 结束下标(不含)，超出长度时取 symbolAndNumber.length
     */
    public static String formatStackTrace(StackTraceElement[] symbolAndNumber, int index, int elementsToConsume) {
        StringBuilder result = new StringBuilder();
        if (symbolAndNumber != null) {
            int end = Math.min(elementsToConsume, symbolAndNumber.length);
            // index is advanced in place. If it already is at or past end the loop never runs and
            // the result is empty; three elements give three lines, each ending in a newline.
            for (; index < end; index ++){
                result.append(symbolAndNumber[index]);
                result.append("\n");
            }
        }
        return result.toString();
    }

    // 将 value 限制在 [lower, upper] 区间内
    public static int clamp(int lower, int value, int upper) {
        // When lower > upper the outer max wins and lower comes back, e.g. clamp(10, 5, 0) gives
        // 10. A normal case such as clamp(0, 15, 10) gives 10.
        return Math.max(lower, Math.min(value, upper));
    }

    // 将 value 限制在 [lower, upper] 区间内
    public static long clamp(long lower, long value, long upper) {
        return Math.max(lower, Math.min(value, upper));
    }

    /**
     * @return 缓存文件夹的绝对路径，suffix 为 true 时末尾包含 '/'，否则不包含
     */
    public static String getCacheDir(boolean suffix) {
        long nowTimeMillis = System.currentTimeMillis();
        // The cached path is reused only within 60 seconds of the last successful lookup, and only
        // while the clock has moved forward. A lookup at 1,000,000 ms serves calls up to 1,059,999
        // ms, while a clock set back before the lookup forces a refresh.
        boolean canUseCacheValue = nowTimeMillis > lastCacheDirCheck && nowTimeMillis - lastCacheDirCheck < 60L * 1000L;
        if (canUseCacheValue) {
            MxLog.verbose("一分钟内...");
        } else {
            File cacheDir;
            // The TV branch uses internal app storage. Other devices use the app-specific external
            // files directory, which can be null when that storage is unavailable.
            if (MHConstants.isTv()) {
                cacheDir = getContext().getFilesDir();
            } else {
                cacheDir = getContext().getExternalFilesDir(null);
            }
            // A null directory clears the timestamp, so the next call retries at once instead of
            // serving null for a minute.
            if (cacheDir == null) {
                cacheDirPath = null;
                lastCacheDirCheck = 0;
            } else {
                // Trailing slashes are stripped so that the suffix flag below adds exactly one.
                cacheDirPath = SundryUtil.removeTrailingChar(cacheDir.getAbsolutePath(), '/');
                lastCacheDirCheck = nowTimeMillis;
            }
        }
        if (cacheDirPath == null) {
            return null;
        }
        return suffix ? cacheDirPath + "/" : cacheDirPath;
    }

    /**
     * The result equals the box centre minus (ascent + descent) / 2, which puts the middle of the
     * ascent-descent span on the centre. With ascent -20, descent 5, top 0 and bottom 100 it gives
     * 50 - 5 + 12.5 = 57.5, so the text spans 37.5 to 62.5 around 50.
     */
    public static float getCenteredTextBaseline(Paint p, float top, float bottom) {
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        /**
         * baseline的计算,要仔细理解:
         * Paint#ascent(), 为基线到字符上方的空间距离(一般为负数, 向上, 因此与文字bounds的top相同),单位像素
         * Paint#descent, 为基线到字符下方的空间距离(一般为正数, 向下, 因此与文字bounds的bottom相同), 单位像素
         * ascent和descent的绝对值相加为text height, 单位像素
         */
        return (top + bottom) / 2 - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;
    }

    /**
     * Marker type with no methods; GenericCallback below gives it a no-op onResult for subclasses
     * to override.
     */
    public interface IGenericCallback<T> { }

    public static class GenericCallback implements IGenericCallback<Object> {
        public void onResult(Object object) {
        }
    }

    public interface IGenericCallback1<T> {
        void onResult(T arg1);
    }

    public interface IGenericCallback2<T1, T2> {
        void onResult(T1 arg1, T2 arg2);
    }

    public static class UrlParser {
        /**
         * Splits on '?' and returns the text between the first and second '?', or null when there
         * is none. "/p?a=1" yields "a=1", while "p?" yields null because split drops the trailing
         * empty part. A null url throws at trim.
         */
        private static String getQueryString(String url) {
            url = url.trim();
            String[] tmp = url.split("[?]");
            if (url.length() > 1 && tmp.length > 1 && null != tmp[1]) {
                return tmp[1];
            }
            return null;
        }

        /**
         * @param url @NonNull
         */
        public static HashMap<String, String> parseQuery(String url) {
            HashMap<String, String> params = new HashMap<>();
            String queryString = getQueryString(url);
            if (queryString == null) {
                return params;
            }
            // Each '&' segment splits at its first '=' only, so "k=a=b" maps k to "a=b". A segment
            // with no '=' maps its text to an empty value, and a repeated key keeps the last value
            // because put overwrites.
            String[] paramsStr = queryString.split("[&]");
            for (String param : paramsStr) {
                String[] kv = param.split("[=]",2);
                if (kv.length > 1) {
                    params.put(kv[0], kv[1]);
                } else if (!StringUtil.isEqual(kv[0],"")) {
                    params.put(kv[0], "");
                }

            }
            return params;
        }
    }

    /**
     * Asserts non-null, throwing AssertionError, then steps back from the end past every trailing
     * copy of the char. "a//" gives "a"; a string made only of that char gives an empty result
     * because pos ends at -1.
     */
    public static String removeTrailingChar(String str, char trailingChar) {
        Assert.assertNotNull(str);

        int pos = str.length() - 1;
        while (pos >= 0 && str.charAt(pos) == trailingChar) {
            pos -- ;
        }
        return str.substring(0, pos + 1);
    }

    /**
     * @param countStr @Nullable
     * @param defaultValue @Nullable
     */
    @Contract
    public static Long parseLongOrDefault(String countStr, @Nullable Integer defaultValue){
        // Any parse failure, including null, non-numeric text or a value beyond long range,
        // returns defaultValue widened to Long, or null when defaultValue is null.
        try {
            return Long.valueOf(countStr);
        } catch (Exception e) {
            return defaultValue == null ? null : (long)(int) defaultValue;
        }
    }

    @Contract
    public static Integer parseIntOrDefault(String intStr, @Nullable Integer defaultValue) {
        try {
            // Same fallback rule for int: an out-of-range value such as "3000000000" fails parsing
            // and returns defaultValue.
            return Integer.valueOf(intStr);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String bytesToHexUpper(byte[] bytes) {
        StringBuilder stb = new StringBuilder(bytes.length);
        String tmp;
        for (byte byteChar : bytes) {
            // Masking with 0xFF turns the signed byte into 0..255, and single-digit results get a
            // leading zero, so each byte yields exactly two characters. Byte -1 gives "FF" and
            // byte 10 gives "0A"; bytesToHexLower below does the same in lower case.
            tmp = Integer.toHexString(byteChar & 0xFF);
            if (tmp.length() < 2) {
                stb.append(0);
            }
            stb.append(tmp.toUpperCase(Locale.getDefault()));
        }
        return stb.toString();
    }

    private static String bytesToHexLower(byte[] bytes) {
        StringBuilder stb = new StringBuilder(bytes.length);
        String tmp;
        for (byte byteChar : bytes) {
            tmp = Integer.toHexString(byteChar & 0xFF);
            if (tmp.length() < 2) {
                stb.append(0);
            }
            stb.append(tmp.toLowerCase(Locale.getDefault()));
        }
        return stb.toString();
    }

    public static String md5Hex(String str) {
        return bytesToHexLower(md5Bytes(str));
    }

    private static byte[] md5Bytes(String msg) {
        // getBytes() uses the platform default charset, so for non-ASCII text the digest depends
        // on that encoding.
        return computeMd5(msg.getBytes());
    }

    private static byte[] computeMd5(byte[] bytes) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            return digester.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when MD5 is unavailable; md5Hex then returns an empty string.
        return new byte[0];
    }

    /**
     * 确保运行时的正确性
     * @param condition 条件
     * @param msg       异常时的提示信息
     */
    public static void ensureCondition(boolean condition, String msg) {
        if (condition) {
            return;
        }
        // A failed condition throws AssertionError only when MHAppRuntimeInfo.isConfigured() is
        // true; otherwise the message is logged and the caller carries on.
        if (MHAppRuntimeInfo.isConfigured()) {
            throw new AssertionError(msg);
        } else {
            MxLog.error(msg);
        }

    }

    public interface ISearchFilter<T> {
        /**
         * @return true if this item is what we are looking for
         */
        boolean accept(T item);
    }
}
