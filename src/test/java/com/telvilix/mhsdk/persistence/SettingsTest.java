package com.telvilix.mhsdk.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.preference.MHSDKPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DB's settings, kept by GlobalSetting in TABLE_SETTINGS.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingIsStoredInTheSettingsTable() {
        MHAppRuntimeInfo.setChannel("cn.com.dormetra.phonecall");
        MHAppRuntimeInfo.setApplication(RuntimeEnvironment.getApplication());
        // The device type can be set only once per process, and a second call throws
        // AssertionError.
        try {
            MHConstants.setDeviceType(MHConstants.DeviceType.APP);
        } catch (AssertionError alreadySet) {
            // set by an earlier test in this process
        }
        // The login user is set before initServices, so the services start for this user.
        MHSDKPreference.getInstance().loginUser.set("8613800000001");
        MHCore.getInstance().initServices();
        MHPersistenceManager manager = MHPersistenceManager.getInstance();

        // null here shows that a fresh database starts with no value for this setting.
        assertNull(manager.getSetting("myself_id"));
        manager.putSetting("myself_id", "42");
        assertEquals("42", manager.getSetting("myself_id"));

        DB db = MHPersistenceManager.getDb();
        // The check below reads TABLE_SETTINGS directly, so pending writes are flushed first.
        db.flush();
        assertEquals("42", db.queryString(null, "TABLE_SETTINGS", "value", "setting=?", new String[]{"myself_id"}));
    }
}
