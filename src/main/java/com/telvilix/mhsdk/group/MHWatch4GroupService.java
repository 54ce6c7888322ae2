package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;

/**
 * Watcher API of the group service. The service's watch info is linked to the group factory's,
 * so the watchers registered here see the factory's events and every cached group's events,
 * real-name applications included.
 */
public class MHWatch4GroupService {

    /**
     * Extends the application watchable, so application watchers can be registered on the service
     * too.
     */
    public interface MHIGroupServiceWatchable extends MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatchable, IMHWatchable {

        void addWatcher(MHWatch4GroupFactory.GroupFactoryWatcher watcher);

        void addWatcher(MHWatch4Group.GroupWatcher watcher);

        void addWatcher(MHWatch4Group.GroupWatcher watcher, MHThreadModeEnum threadMode, long initialDelayInMs);

        void addWatcher(MHWatch4Group.GroupWatcherCombined watcher);
    }

    static class WatchableGroupService extends MHWatchableObject implements MHIGroupServiceWatchable {

        @Override
        public void addWatcher(MHWatch4GroupFactory.GroupFactoryWatcher watcher) {
            // Factory watchers registered here get factory events through the linked watch info,
            // in the default thread mode.
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addWatcher(MHWatch4Group.GroupWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addWatcher(MHWatch4Group.GroupWatcher watcher, MHThreadModeEnum threadMode, long initialDelayInMs) {
            // This is the only overload here that passes a thread mode and delay through.
            getWatchInfo().addWatcherWithMode(watcher, threadMode, initialDelayInMs);
        }

        @Override
        public void addWatcher(MHWatch4Group.GroupWatcherCombined watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addRealnameGroupApplicationWatcher(MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcher watcher) {
            // Application watchers on the service also see group and factory events. Only the
            // accepts filter keeps non-application subjects away from them.
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addRealnameGroupApplicationCombinedWatcher(MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcherCombined watcher) {
            getWatchInfo().addWatcher(watcher);
        }
    }
}
