package com.telvilix.mhsdk.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch rules the SDK's objects rest on: events go up from an object to the objects it is
 * attached to, each watcher sees only subjects of its type, composited watchers gather one
 * subject's events, and watched bits tell their own changes.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    static class Member extends MHWatchableObject {
    }

    static class Group extends MHWatchableObject {
        private final MHWatchableItem.MHBitsHost bits = new MHWatchableItem.MHBitsHost();
        /**
         * The bit starts false, and each change is told to the group's watchers as a SAVED event.
         */
        final MHWatchableItem.MHBit saved = new MHWatchableItem.MHBit(false, getWatchInfo(), SAVED.class, bits, 4);
    }

    public static class SAVED extends WatchEventFieldBoolean {
        public SAVED(boolean oldValue, boolean newValue) {
            super("flagSaved", oldValue, newValue);
        }
    }

    /** A raw watcher whose subject type shows only in its dispatch method, like GroupWatcher. */
    static class GroupWatcher extends MHSimpleWatcher {
        final List<WatchEvent> events = new ArrayList<>();

        @Override
        public void onEvent(@NonNull IMHWatchable watchable, @NonNull WatchEvent event) {
            // The cast is safe only because the watcher is registered on a Group and, as the test
            // checks, is given only group subjects.
            dispatch((Group) watchable, event);
        }

        public void dispatch(@NonNull Group group, @NonNull WatchEvent event) {
            events.add(event);
        }
    }

    @Test
    public void eventsGoUpToParentsAndReachOnlyWatchersOfTheirSubjectType() {
        Group group = new Group();
        Member member = new Member();
        // From here on, the member's events also reach the group's watchers, with the member as
        // their subject.
        member.getWatchInfo().addParent(group.getWatchInfo());

        GroupWatcher groupWatcher = new GroupWatcher();
        final List<IMHWatchable> memberSubjects = new ArrayList<>();
        MHSimpleWatcher<Member> memberWatcher = new MHSimpleWatcher<Member>() {
            @Override
            public void onEvent(@NonNull Member watchable, @NonNull WatchEvent event) {
                memberSubjects.add(watchable);
            }
        };
        // With POSTING, events are delivered on the notifying thread, so the asserts need no
        // looper idle.
        group.getWatchInfo().addWatcherWithMode(groupWatcher, MHThreadModeEnum.POSTING, 0);
        group.getWatchInfo().addWatcherWithMode(memberWatcher, MHThreadModeEnum.POSTING, 0);

        member.getWatchInfo().notifyEvent(WatchEvent.ANONYMOUS);
        group.saved.set(true);
        // Setting the same value again is not a change, so it sends no second event.
        group.saved.set(true);

        // The member's event reached the group's member watcher with the member as subject, and
        // the group watcher saw only the group's own (single) change.
        assertEquals(1, memberSubjects.size());
        assertSame(member, memberSubjects.get(0));
        assertEquals(1, groupWatcher.events.size());
        SAVED saved = (SAVED) groupWatcher.events.get(0);
        assertFalse(saved.oldValue);
        assertTrue(saved.newValue);

        // After this, the watcher gets nothing and the member's events no longer reach the group,
        // so both counts stay at 1.
        groupWatcher.removeAll();
        member.getWatchInfo().removeParent(group.getWatchInfo());
        group.saved.set(false);
        member.getWatchInfo().notifyEvent(WatchEvent.ANONYMOUS);
        assertEquals(1, groupWatcher.events.size());
        assertEquals(1, memberSubjects.size());
    }

    @Test
    public void compositedWatcherGathersASubjectsEventsOnTheMainThread() {
        Group group = new Group();
        final List<MHChangedInfo> changes = new ArrayList<>();
        // Added without a mode: this watcher gathers events and is told later on the main looper,
        // so nothing has arrived before the idle.
        group.getWatchInfo().addWatcher(new MHWatcherComposited<Group>() {
            @Override
            public void onChanged(@NonNull Group subject, MHChangedInfo changedInfo) {
                changes.add(changedInfo);
            }
        });

        group.saved.set(true);
        group.getWatchInfo().notifyEvent(WatchEvent.ANONYMOUS);
        assertTrue(changes.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.size());
        // Both events are gathered into one onChanged call, in the order they were notified.
        assertEquals(2, changes.get(0).getEvents().size());
        assertTrue(changes.get(0).getEvents().get(0) instanceof SAVED);
    }
}
