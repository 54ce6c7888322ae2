package com.telvilix.mhsdk.util;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.pinyin.PinyinUtils;
import com.telvilix.mhsdk.util.pinyin.StringWithPinyin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.TypeVariable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Formatting rules the screens show: times of messages and logs, area codes cut from a district
 * code, and names sorted and indexed by pinyin; and the run-time callback types that responses
 * are parsed into.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseUtilTest {
    private TimeZone savedTimeZone;
    private Locale savedLocale;

    @Before
    public void setUp() {
        MHAppRuntimeInfo.setApplication(RuntimeEnvironment.getApplication());
        // The expected strings below depend on the default time zone and locale, so both are fixed
        // here and restored in tearDown.
        savedTimeZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedTimeZone);
        Locale.setDefault(savedLocale);
    }

    /** The flavor groups the login start page and the discover page branch on. */
    @Test
    public void flavorGroupsFollowTheAppFlavor() {
        setFlavor("jiangxi_education");
        assertTrue(MHAppRuntimeInfo.isProvincialEducationFlavor());
        assertTrue(MHAppRuntimeInfo.isOtherEducationFlavor());
        assertFalse(MHAppRuntimeInfo.isCarrierEducationFlavor());
        setFlavor("common_education");
        assertFalse(MHAppRuntimeInfo.isProvincialEducationFlavor());
        assertFalse(MHAppRuntimeInfo.isOtherEducationFlavor());
        setFlavor("dongguan_edu");
        assertTrue(MHAppRuntimeInfo.isOtherEducationFlavor());
        setFlavor("zhongke_dianxin_education");
        assertTrue(MHAppRuntimeInfo.isCarrierEducationFlavor());
        assertFalse(MHAppRuntimeInfo.isCarrierFlavor());
        setFlavor("dianxin4K");
        assertTrue(MHAppRuntimeInfo.isCarrierFlavor());
        assertFalse(MHAppRuntimeInfo.isEducationFlavor());
        // Cleared again so that later tests start with no flavor.
        ReflectionHelpers.setStaticField(MHAppRuntimeInfo.class, "appFlavor", null);
    }

    /** The flavor is set once per run; the test clears it before each setting. */
    private static void setFlavor(String flavor) {
        ReflectionHelpers.setStaticField(MHAppRuntimeInfo.class, "appFlavor", null);
        MHAppRuntimeInfo.setChannelInfo("test", flavor);
    }

    @Test
    public void timesAreFormattedByAge() {
        // 2021-03-04 05:06:07 at GMT+8
        long then = 1614805567000L;
        assertEquals("2021-03-04 05:06", TimeUtil.formatFullDateTime(then));
        assertEquals("03-04 05:06", TimeUtil.formatShortDateTime(then));

        // The expected text is built with the same DateFormat styles, so it follows the locale set
        // in setUp.
        String shortTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(then));
        assertEquals("another year shows the date",
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(then)) + " " + shortTime,
                TimeUtil.formatTimestamp(then));

        // the clock the framework reads under Robolectric
        long now = ShadowSystem.currentTimeMillis();
        assertEquals("today shows the time only",
                DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(now)), TimeUtil.formatTimestamp(now));

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // On 1 January, yesterday falls in another year and would show the date, so the check is
        // skipped.
        if (yesterday.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            assertTrue(TimeUtil.formatTimestamp(yesterday.getTimeInMillis()).startsWith("Yesterday "));
        }
    }

    @Test
    public void stringRulesForCodesAndNames() {
        // area codes: province and city from a district code, also when the code is short
        assertEquals("11", StringUtil.safeSubstring("110105", 0, 2));
        assertEquals("0105", StringUtil.safeSubstring("110105", 2, 6));
        // A start at or past the end gives "", an end past the length is cut back to it, and null
        // gives "".
        assertEquals("", StringUtil.safeSubstring("11", 2, 4));
        assertEquals("1", StringUtil.safeSubstring("1", 0, 2));
        assertEquals("", StringUtil.safeSubstring(null, 0, 2));

        // an unchanged name or note (null and "" alike) needs no request
        assertTrue(StringUtil.isSame(null, "", true, false));
        assertFalse(StringUtil.isSame(null, "", false, false));
        assertFalse(StringUtil.isSame("Note", "note", true, false));
        assertTrue(StringUtil.isSame("Note", "note", true, true));

        assertTrue(StringUtil.isNumeric("0123"));
        assertFalse(StringUtil.isNumeric("12a"));
        // A blank string is not numeric, and a string of spaces only is not valid.
        assertFalse(StringUtil.isNumeric(" "));
        assertFalse(StringUtil.isValid("  "));
    }

    @Test
    public void namesSortAndIndexByPinyin() {
        // Latin letters are kept and upper-cased after the pinyin.
        assertEquals("ZHANGSANABC", PinyinUtils.toPinyin("张三abc"));
        assertEquals("spaces only separate", "LISI", PinyinUtils.toPinyin("李 四"));
        assertEquals("surnames read as names", "SHAN", PinyinUtils.toPinyin("单"));
        assertEquals("ZS", PinyinUtils.getInitials("张三"));
        // Each character gives one initial; Latin letters are upper-cased and digits are kept.
        assertEquals("WBJ1", PinyinUtils.getInitials("王bj1"));

        List<StringWithPinyin> names = new ArrayList<>();
        for (String name : Arrays.asList("张三", "王五", "阿明", "李四", "李斯")) {
            names.add(new StringWithPinyin(name));
        }
        Collections.sort(names);
        // The order is by pinyin: AMING, LISI, LISI, WANGWU, ZHANGSAN.
        assertEquals("[阿明, 李四, 李斯, 王五, 张三]", names.toString());
        // null compares equal to "".
        assertEquals(0, new StringWithPinyin(null).compareTo(new StringWithPinyin("")));
    }

    /** a generic step between a callback and the class that binds its types */
    private static abstract class ListCallback<T> extends MHOperationCallback<List<T>, Types.Ignored> {
    }

    @Test
    public void callbackTypesResolveAtRunTime() {
        TypeVariable<?>[] parameters = MHOperationCallback.class.getTypeParameters();
        // An anonymous subclass is needed because type arguments survive at run time only in a
        // subclass's generic superclass.
        MHOperationCallback<String, Types.Ignored> plain = new MHOperationCallback<String, Types.Ignored>() {
        };
        assertEquals(String.class, GenericRawTypeResolver.resolve(plain, parameters[0]));
        assertEquals(Types.Ignored.class, GenericRawTypeResolver.resolve(plain, parameters[1]));
        assertEquals(List.class, GenericRawTypeResolver.resolve(new ListCallback<String>() {
        }, parameters[0]));
        // JsonCallback itself binds the second type parameter to JsonObject.
        assertEquals(JsonObject.class, GenericRawTypeResolver.resolve(new MHOperationCallback.JsonCallback() {
        }, parameters[1]));
    }
}
