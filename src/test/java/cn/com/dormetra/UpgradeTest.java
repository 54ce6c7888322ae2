package cn.com.dormetra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cn.com.dormetra.phonecall.UpgradeCheck;

import com.telvilix.mhsdk.config.MHServerHosts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The upgrade check, in the started program, against the server replacement's upgrade answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneCallApplication.class)
public class UpgradeTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start(0, -1);
        String port = String.valueOf(server.getHttpPort());
        // Every host and port points at the replacement's http port.
        MHServerHosts.init(Collections.singletonList(new MHServerHosts("127.0.0.1", "127.0.0.1", "127.0.0.1", port, port, port)),
                Collections.singletonList("http://127.0.0.1:" + port), 0, 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The installed version is set to 3.1.0, and the check compares the release against it.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionName = "3.1.0";
        // A static value, reset so a value from an earlier test cannot remain.
        PhoneCallApplication.newVersion = null;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void checkAndWait(boolean manual) throws InterruptedException {
        UpgradeCheck.check(activity, manual);
        // Polls at most 500 times at 10 ms each, about 5 s. Each round idles the main looper to
        // run what the check posted. A timeout does not fail here; the asserts after it do.
        for (int i = 0; i < 500 && UpgradeCheck.isChecking(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs what the check posted as it ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upgradeCheckOffersOnlyANewerVersion() throws Exception {
        server.upgrade().release(activity.getString(cn.com.dormetra.phonecall.R.string.update_apkname),
                "3.10.0", "http://127.0.0.1/phonecall.apk", "fixes", false);
        checkAndWait(false);
        assertEquals("3.10.0", PhoneCallApplication.newVersion);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        server.upgrade().release(activity.getString(cn.com.dormetra.phonecall.R.string.update_apkname),
                "3.1.0", "http://127.0.0.1/phonecall.apk", "", false);
        checkAndWait(true);
        assertNull(PhoneCallApplication.newVersion);
        assertEquals(activity.getString(cn.com.dormetra.phonecall.R.string.upgrade_latest), ShadowToast.getTextOfLatestToast());
    }
}
