package com.telvilix.dm;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The device-management config as the server answers it, dispatched to the preference items and
 * to the handlers registered for its keys.
 */
@RunWith(RobolectricTestRunner.class)
public class DmTest {

    @Before
    public void setUp() {
        MHAppRuntimeInfo.setChannel("cn.com.dormetra.phonecall");
        MHAppRuntimeInfo.setApplication(RuntimeEnvironment.getApplication());
        // The device type can be set only once in a process, and a second set throws
        // AssertionError, so that error is caught here.
        try {
            MHConstants.setDeviceType(MHConstants.DeviceType.APP);
        } catch (AssertionError alreadySet) {
            // set by an earlier test in this sandbox
        }
    }

    @Test
    public void dmConfigChangesPreferenceItemsEffectiveValue() {
        MHSDKPreference pref = MHSDKPreference.getInstance();
        // Local settings: max forced to 80, min left with nothing set, and VAD DTX level at 45.
        pref.qosLossRateLimitMax.set(80);
        pref.qosLossRateLimitMin.remove();
        pref.vadDtxLevel.set(45);

        final List<String> handled = new ArrayList<>();
        DmDispatcher.getInstance().addHandler(new DMHandler() {
            @Override
            public String getKey() {
                return "QOS_LOSS_RATE_LIMIT_MAX";
            }

            @Override
            public void handle(String value, boolean override) {
                handled.add(value + "/" + override);
            }
        });

        // The padded " 60 " must still read as 60. The bare string under NOT_AN_ENTRY is not an
        // entry object, and it has to be passed over without failing the dispatch.
        JsonObject config = GsonUtil.parseJsonObject("{"
                + "\"QOS_LOSS_RATE_LIMIT_MAX\": {\"value\": \" 60 \", \"override\": true},"
                + "\"QOS_LOSS_RATE_LIMIT_MIN\": {\"value\": \"20\"},"
                + "\"VADDTXLEVEL\": {\"value\": \"30\", \"override\": false},"
                + "\"NOT_AN_ENTRY\": \"5\"}");
        DmDispatcher.getInstance().dispatch(config);

        assertEquals("a forced dm value wins over the local setting", 60, (int) pref.qosLossRateLimitMax.get());
        assertEquals("a dm value stands in where nothing is set locally", 20, (int) pref.qosLossRateLimitMin.get());
        assertEquals("an unforced dm value leaves the local setting", 45, (int) pref.vadDtxLevel.get());
        // Only the registered key reaches the handler, once, with the trimmed value and its
        // override flag.
        assertEquals("[60/true]", handled.toString());
    }
}
