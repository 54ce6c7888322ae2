package com.telvilix.mhsdk.config;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * MHPreference items: default, stored value, device-management (DM) values and their override
 * flag, and the provider that answers get and hasSet for other processes.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {
    /**
     * Static so that each test in the process gets a new file name and new keys. Keys carry the
     * number too, since MHDmPreference is one instance for the process.
     */
    private static int fileCount = 0;

    private Application app;
    private MHPreference pref;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // what the Application does first
        MHAppRuntimeInfo.setChannel("cn.com.dormetra.phonecall");
        MHAppRuntimeInfo.setApplication(app);
        // a file name registers once per process
        pref = new MHPreference("preference_test_" + (++fileCount));
    }

    @Test
    public void itemReadsDefaultThenStoredValue() {
        MHPreference.MHIntItem item = pref.new MHIntItem("PT_COUNT_" + fileCount, 5);
        assertEquals(5, (int) item.get());
        assertFalse(item.hasSet());

        item.set(7);
        assertEquals(7, (int) item.get());
        assertTrue(item.hasSet());
        // The value lands in the SharedPreferences file named by getFilename, under the item's
        // key.
        assertEquals(7, app.getSharedPreferences(pref.getFilename(), Context.MODE_PRIVATE)
                .getInt(item.getKey(), 0));

        item.remove();
        // After remove, get falls back to the default.
        assertEquals(5, (int) item.get());

        MHPreference.MHStringItem text = pref.new MHStringItem("PT_TEXT_" + fileCount);
        // A string item without a default reads "". get(null) returns the given fallback while the
        // item is unset.
        assertEquals("", text.get());
        assertNull(text.get(null));
    }

    @Test
    public void dmValueFillsInAndForcedDmValueOverridesLocal() {
        String key = "PT_LEVEL_" + fileCount;
        MHPreference.MHIntItem item = pref.new MHIntItem(key, 1, "会议体验", "档次", "视频档次",
                MHDmItem.DmEnum.of(1, "低"), MHDmItem.DmEnum.of(2, "中"), MHDmItem.DmEnum.of(3, "高"));
        MHDmPreference dm = MHDmPreference.getInstance();

        dm.putOverride(key, "2", false);
        // "2" is not forced, so it stands in only while no local value is set.
        assertEquals("a DM value stands in for the default", 2, (int) item.get());
        assertTrue(item.hasSet());
        assertEquals("中", item.getEnumBrief("?"));

        item.set(3);
        assertEquals("a local value beats a DM value that is not forced", 3, (int) item.get());

        dm.putOverride(key, "1", true);
        assertEquals("a forced DM value beats the local one", 1, (int) item.get());
        assertEquals("低", item.getEnumBrief("?"));

        // The forced value cannot be read, so the default 1 comes back, not the local 3.
        dm.putOverride(key, "not a number", true);
        assertEquals("an unreadable DM value gives the default", 1, (int) item.get());
    }

    @Test
    public void dmValuePerDeviceSerialNumber() {
        MHAppRuntimeInfo.setCurrentDevice((IMHDevice) Proxy.newProxyInstance(
                IMHDevice.class.getClassLoader(), new Class[]{IMHDevice.class},
                (proxy, method, args) -> method.getName().equals("getSerialNumber") ? "SN-2" : null));
        try {
            MHPreference.MHStringItem mine = pref.new MHStringItem("PT_MINE_" + fileCount, "x");
            MHPreference.MHStringItem other = pref.new MHStringItem("PT_OTHER_" + fileCount, "x");
            // A value between underscores is a JSON map from serial number to value, and "default"
            // covers serials not listed. SN-2 gets "b"; other has no SN-2 entry and gets "c".
            MHDmPreference.getInstance().putOverride(mine.getKey(), "_{\"SN-1\":\"a\",\"SN-2\":\"b\",\"default\":\"c\"}_", true);
            MHDmPreference.getInstance().putOverride(other.getKey(), "_{\"SN-1\":\"a\",\"default\":\"c\"}_", true);

            assertEquals("b", mine.get());
            assertEquals("c", other.get());
        } finally {
            // Cleared so that later tests do not see the fake device.
            MHAppRuntimeInfo.setCurrentDevice(null);
        }
    }

    @Test
    public void dmItemsAreExportedWithTypeEnumsAndRange() {
        String key = "PT_WAIT_" + fileCount;
        // The range 1 to 5 is exported as "1-5" and the default 3 as the string "3".
        pref.new MHIntItem(key, 3, "会议体验", "等待", "最长等待秒数", 1, 5);
        pref.new MHIntItem("PT_PLAIN_" + fileCount, 3);

        JsonArray options = GsonUtil.parseJsonObject(MHPreference.exportDmItems(false)).getAsJsonArray("options");
        JsonObject exported = null;
        for (JsonElement option : options) {
            String token = option.getAsJsonObject().get("token").getAsString();
            assertFalse("items without DM name are left out", token.equals("PT_PLAIN_" + fileCount));
            if (token.equals(key)) {
                exported = option.getAsJsonObject();
            }
        }
        assertNotNull(exported);
        assertEquals("INT", exported.get("type").getAsString());
        assertEquals("3", exported.get("default").getAsString());
        assertEquals("1-5", exported.get("range").getAsString());
        assertEquals("会议体验", exported.get("category").getAsString());
    }

    @Test
    public void providerAnswersGetAndHasSet() {
        // The authority is the channel set in setUp plus ".pref_provider".
        assertEquals("cn.com.dormetra.phonecall.pref_provider", MHPreferenceProvider.authority);
        MHPreference.MHStringItem item = pref.new MHStringItem("PT_SHARED_" + fileCount, "none");

        // The path is the key, then the function; hasSet takes considerDm as a query parameter.
        assertEquals("none", query(item.getKey() + "/get"));
        assertEquals("false", query(item.getKey() + "/hasSet?considerDm=false"));

        item.set("stored");
        assertEquals("stored", query(item.getKey() + "/get"));
        assertEquals("true", query(item.getKey() + "/hasSet?considerDm=false"));

        assertNull("an unknown key has an empty cell", query("PT_NO_SUCH_KEY/get"));
        assertNull("an unknown function has no cursor",
                app.getContentResolver().query(uri(item.getKey() + "/other"), null, null, null, null));
    }

    private Uri uri(String pathAndQuery) {
        return Uri.parse("content://" + MHPreferenceProvider.authority + "/" + pathAndQuery);
    }

    private String query(String pathAndQuery) {
        Cursor cursor = app.getContentResolver().query(uri(pathAndQuery), null, null, null, null);
        assertNotNull(cursor);
        try {
            // Every answer is a single row, with the value in its first column.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
}
