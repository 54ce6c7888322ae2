package com.telvilix.mhsdk.config;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The server hosts setting: the chosen entry of the hosts list, failing over to the next entry,
 * and the switch between the public and the test environment.
 */
public class ServerHostsTest {
    /**
     * The spaces around the main host are trimmed, as the check on getMainHost shows.
     */
    private static final MHServerHosts LOCAL = new MHServerHosts(" 127.0.0.1 ", "127.0.0.1", "localhost", "18080", "18443", "18081");
    private static final MHServerHosts SPARE = new MHServerHosts("localhost", "localhost", "localhost", "28080", "28443", "28081");

    /**
     * The environment is static state, so it is reset and other tests find the public one.
     */
    @After
    public void tearDown() {
        MHServerHosts.setCurrentEnvironment("public");
    }

    @Test
    public void initSelectsEntryAndSwitchToNextWrapsAround() {
        // Index 1 selects SPARE, labelled "spare".
        MHServerHosts.init(Arrays.asList(LOCAL, SPARE), Arrays.asList("local", "spare"), 1, 1);
        MHServerHosts current = MHServerHosts.getCurrentHosts();
        assertTrue(MHServerHosts.isPublic());
        assertEquals("spare", MHServerHosts.getCurrentLabel());
        assertEquals("28080", current.getHttpPort());

        // switchToNext returns the new index, wrapping from the last entry back to 0.
        assertEquals(0, MHServerHosts.switchToNext());
        // The entry's values are copied into the current object, so references taken earlier
        // follow the switch.
        assertSame("the same object now holds the next entry", current, MHServerHosts.getCurrentHosts());
        assertEquals("127.0.0.1", current.getMainHost());
        assertEquals("localhost", current.getFallbackHost());
        assertEquals("18443", current.getHttpsPort());
        assertEquals("MHServerHosts-127.0.0.1*:18080/18443/18081", current.toString());

        assertEquals(1, MHServerHosts.switchToNext());
        assertEquals("28081", current.getSocketPort());

        // current was taken before this call and still follows it, because init also writes into
        // that object.
        MHServerHosts.init(Arrays.asList(LOCAL, SPARE), Arrays.asList("local", "spare"), 5, 0);
        assertEquals("an index past the list falls back to the first entry", "18080", current.getHttpPort());
    }

    @Test
    public void environmentSwitchChangesCurrentHosts() {
        MHServerHosts.init(Arrays.asList(LOCAL), Arrays.asList("local"), 0, 0);
        MHServerHosts publicHosts = MHServerHosts.getCurrentHosts();

        // The test environment has its own hosts object; switching back returns the original
        // public one.
        MHServerHosts.setCurrentEnvironment("test");
        assertFalse(MHServerHosts.isPublic());
        assertNotSame(publicHosts, MHServerHosts.getCurrentHosts());
        assertEquals("测试", MHServerHosts.environmentLabel(MHServerHosts.getCurrentEnvironment()));

        MHServerHosts.setCurrentEnvironment("public");
        assertSame(publicHosts, MHServerHosts.getCurrentHosts());
        assertEquals("正式", MHServerHosts.environmentLabel("public"));
    }
}
