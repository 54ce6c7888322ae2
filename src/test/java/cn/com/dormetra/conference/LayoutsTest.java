/*
 * Checks AutoDirectManager against a conference made as a dynamic proxy, with Robolectric's main
 * looper advanced by hand to measure the delay. The test starts monitoring, posts a matched-PC
 * activation on the default EventBus and counts what reaches the direct callback.
 */
package cn.com.dormetra.conference;

import cn.com.dormetra.director.AutoDirectManager;
import cn.com.dormetra.msg.DeviceDiscoveryMessages;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The conference layouts, the director and the instruct screens. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** A conference as the director sees it: auto guide on or off, a participant showing material. */
    private static IMHConference conference(final boolean autoGuide, final IMHParticipant pptShower) {
        // Only isAutoGuide and getPptShower carry values; identity-based hashCode, equals and
        // toString let the proxy sit in collections and logs, and every other method returns null.
        return (IMHConference) Proxy.newProxyInstance(LayoutsTest.class.getClassLoader(),
                new Class<?>[]{IMHConference.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "isAutoGuide": return autoGuide;
                        case "getPptShower": return pptShower;
                        case "hashCode": return System.identityHashCode(p);
                        case "equals": return p == a[0];
                        case "toString": return "conference";
                        default: return null;
                    }
                });
    }

    /** The auto director puts the material on the big screen 500 ms after a matched PC turns active,
     *  and only while the conference has auto guide on. */
    @Test
    public void autoDirectorFollowsTheMaterial() {
        // A participant proxy that answers only toString, enough for the identity check with
        // assertSame.
        IMHParticipant shower = (IMHParticipant) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMHParticipant.class}, (p, m, a) -> "toString".equals(m.getName()) ? "shower" : null);
        List<IMHParticipant> directed = new ArrayList<>();
        AutoDirectManager manager = AutoDirectManager.getInstance();

        // Phase one, auto guide off: 600 ms passes, beyond the 500 ms delay, and still nothing is
        // directed.
        manager.startMonitor(conference(false, shower), directed::add);
        EventBus.getDefault().post(new DeviceDiscoveryMessages.MatchedPcActivated(new DeviceDiscoveryMessages.PcUserEvent("activated")));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(0, directed.size());
        // Stopped before the second startMonitor, which then watches the new conference; the list
        // stays shared and is still empty.
        manager.stopMonitor();

        manager.startMonitor(conference(true, shower), directed::add);
        EventBus.getDefault().post(new DeviceDiscoveryMessages.MatchedPcActivated(new DeviceDiscoveryMessages.PcUserEvent("activated")));
        // 400 ms is short of 500 ms; 200 more makes 600, past it, so exactly one call arrives,
        // with the shower.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(0, directed.size());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, directed.size());
        assertSame(shower, directed.get(0));
        manager.stopMonitor();
    }
}
