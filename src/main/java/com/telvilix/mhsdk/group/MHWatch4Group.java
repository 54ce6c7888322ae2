/*
 * Defines how a group object reports changes to its properties and collections. WatchableGroup
 * stores each property through a java.lang.reflect.Field that it looks up by name. Each setter
 * reads the current value, compares it with the new one using ObjectUtil.isEqual, and writes only
 * when they differ. It then passes an event holding the old and new values to
 * getWatchInfo().notifyEvent. Watchers registered through the add methods receive these events:
 * GroupWatcher.onEvent casts the source to MHIGroup, and dispatchEvent sends each event to the
 * typed callback for its class. The static fieldEventClasses map links each field-name string to
 * the event class that carries that name.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.contact.MHWatch4DeviceInfo;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;
import com.telvilix.mhsdk.watch.NotifiableHelper;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;
import com.telvilix.mhsdk.watch.WatchEventField;
import com.telvilix.mhsdk.watch.WatchEventFieldBoolean;
import com.telvilix.mhsdk.watch.WatchEventFieldInt;
import com.telvilix.mhsdk.watch.WatchEventFieldLong;
import com.telvilix.mhsdk.watch.WatchEventFieldString;
import com.telvilix.mhsdk.watch.WatchEventMapAdded;
import com.telvilix.mhsdk.watch.WatchEventMapCleared;
import com.telvilix.mhsdk.watch.WatchEventMapRemoved;
import com.telvilix.mhsdk.watch.WatchEventMapUpdated;
import com.telvilix.mhsdk.watch.WatchEventSetAdded;
import com.telvilix.mhsdk.watch.WatchEventSetCleared;
import com.telvilix.mhsdk.watch.WatchEventSetRemoved;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * A holder for nested types only. It has no instance members, and its single static member is
 * fieldEventClasses.
 */
public class MHWatch4Group {
    /**
     * A package-private marker that every event class in this holder implements. fireEvent's type
     * bound requires it, so fireEvent only accepts events that carry this marker.
     */
    interface IUnifiedEvent {
    }

    /**
     * The registration side of a group. Because it extends the contact, device-info and
     * realname-group-application watchables, a group accepts watchers of those kinds as well as
     * its own GroupWatcher and GroupWatcherCombined.
     */
    public interface MHIGroupWatchable extends MHWatch4Contact.MHIContactWatchable,
            MHWatch4DeviceInfo.MHIDeviceInfoWatchable,MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatchable, IMHWatchable {

        /**
         * Registers a watcher with a thread mode and an initial delay in milliseconds.
         * WatchableGroup forwards both values unchanged to addWatcherWithMode on its watch info.
         */
        void addWatcherWithThreadMode(GroupWatcher watcher, MHThreadModeEnum mainThread, long initialDelayInMs);

        void addWatcher(GroupWatcher watcher);

        void addCombinedWatcher(GroupWatcherCombined watcher);

    }

    /**
     * The combined-watcher type that addCombinedWatcher takes. It adds nothing to
     * MHWatcherComposited bound to MHIGroup.
     */
    public static abstract class GroupWatcherCombined extends MHWatcherComposited<MHIGroup> {

    }

    /**
     * Base class for group watchers. onEvent passes every event into dispatchEvent, and subclasses
     * supply one callback for each event type that dispatchEvent recognises.
     */
    public static abstract class GroupWatcher extends MHSimpleWatcher {

        /**
         * Precondition: the watchable must be an MHIGroup. Any other object makes the cast throw
         * ClassCastException before filterEvent or any callback runs.
         */
        @Override
        public void onEvent(@NonNull IMHWatchable watchable, @NonNull WatchEvent event) {
            dispatchEvent((MHIGroup) watchable, event);
        }

        /**
         * Declared final, so subclasses steer routing only through filterEvent and the callbacks.
         * At most one callback runs per event, and an event of any class not tested below reaches
         * no callback and is dropped without error. None of the tested classes extends another, so
         * the order of the branches does not change the outcome. A new event type needs a branch
         * here, an abstract callback below and an empty override in SimpleGroupWatcher.
         */
        public final void dispatchEvent(@NonNull MHIGroup group, @NonNull WatchEvent event) {
            // 可以总的filter掉某些不想关注的事件。
            if(filterEvent(group,event))
                return;

            if (event instanceof NAME) {
                onNameChanged(group, (NAME) event);
            }
            else if (event instanceof OWNER) {
                onOwnerChanged(group, (OWNER) event);
            }
            else if (event instanceof FLAG_REALNAME) {
                onRealnameChanged(group, (FLAG_REALNAME) event);
            }
            else if (event instanceof FLAG_DND) {
                onDndChanged(group, (FLAG_DND) event);
            }
            else if (event instanceof FLAG_SAVED) {
                onSavedChanged(group, (FLAG_SAVED) event);
            }
            else if (event instanceof FLAG_DISMISSED) {
                onDismissedChanged(group, (FLAG_DISMISSED) event);
            }
            else if (event instanceof FLAG_SHOW_NAME_IN_SESSION) {
                onShowNameInSessionChanged(group, (FLAG_SHOW_NAME_IN_SESSION) event);
            }
            else if (event instanceof FLAG_SYS_GROUP) {
                onSysGroupChanged(group, (FLAG_SYS_GROUP) event);
            }
            else if (event instanceof FLAG_OPEN_CONF_AUTHORITY) {
                onOpenConfAuthorityChanged(group, (FLAG_OPEN_CONF_AUTHORITY) event);
            }
            else if (event instanceof FAVOURITE) {
                onFavouriteChanged(group, (FAVOURITE) event);
            }
            else if (event instanceof CHATID) {
                onChatidChanged(group, (CHATID) event);
            }
            else if (event instanceof OPENID) {
                onOpenidChanged(group, (OPENID) event);
            }
            else if (event instanceof SHARE_ID) {
                onShareIdChanged(group, (SHARE_ID) event);
            }
            else if (event instanceof MEMBERS_COUNT) {
                onMembersCountChanged(group, (MEMBERS_COUNT) event);
            }
            else if (event instanceof INVITEES_COUNT) {
                onInviteesCountChanged(group, (INVITEES_COUNT) event);
            }
            else if (event instanceof MEMBERS_FLAG_IN_SERVER) {
                onMembersFlagInServerChanged(group, (MEMBERS_FLAG_IN_SERVER) event);
            }
            else if (event instanceof MAIN_CLASS_ID) {
                onMainClassIdChanged(group, (MAIN_CLASS_ID) event);
            }
            else if (event instanceof MAIN_LECTURER_ID) {
                onMainLecturerIdChanged(group, (MAIN_LECTURER_ID) event);
            }
            else if (event instanceof MAIN_CLASS_TOUCH_SCREEN_ID) {
                onMainClassTouchScreenIdChanged(group, (MAIN_CLASS_TOUCH_SCREEN_ID) event);
            }
            else if (event instanceof GROUP_TYPE) {
                onGroupTypeChanged(group, (GROUP_TYPE) event);
            }
            else if (event instanceof SCHEDULE_TAG) {
                onScheduleTagChanged(group, (SCHEDULE_TAG) event);
            }
            else if (event instanceof CachedMembers.Added) {
                onCachedMemberAdded(group, (CachedMembers.Added) event);
            }
            else if (event instanceof CachedMembers.Removed) {
                onCachedMemberRemoved(group, (CachedMembers.Removed) event);
            }
            else if (event instanceof CachedMembers.Updated) {
                onCachedMemberUpdated(group, (CachedMembers.Updated) event);
            }
            else if (event instanceof CachedMembers.Cleared) {
                onCachedMembersCleared(group, (CachedMembers.Cleared) event);
            }
            else if (event instanceof RealnameGroupApplications.Added) {
                onRealnameGroupApplicationAdded(group, (RealnameGroupApplications.Added) event);
            }
            else if (event instanceof RealnameGroupApplications.Removed) {
                onRealnameGroupApplicationRemoved(group, (RealnameGroupApplications.Removed) event);
            }
            else if (event instanceof RealnameGroupApplications.Cleared) {
                onRealnameGroupApplicationCleared(group, (RealnameGroupApplications.Cleared) event);
            }
        }

        /**
         * The default keeps every event. Override it to return true for any event that should skip
         * all callbacks, which dispatchEvent checks before its instanceof chain.
         */
        public boolean filterEvent(@NonNull MHIGroup group, @NonNull WatchEvent event) {
            return false;
        }

        /**
         * The abstract callbacks follow the same order as the dispatch branches. Each receives the
         * group and the event already cast to its concrete class, so implementations need no casts
         * of their own.
         */
        public abstract void onNameChanged(@NonNull MHIGroup group, @NonNull NAME event);

        public abstract void onOwnerChanged(@NonNull MHIGroup group, @NonNull OWNER event);

        public abstract void onRealnameChanged(@NonNull MHIGroup group, @NonNull FLAG_REALNAME event);

        public abstract void onDndChanged(@NonNull MHIGroup group, @NonNull FLAG_DND event);

        public abstract void onSavedChanged(@NonNull MHIGroup group, @NonNull FLAG_SAVED event);

        public abstract void onDismissedChanged(@NonNull MHIGroup group, @NonNull FLAG_DISMISSED event);

        public abstract void onShowNameInSessionChanged(@NonNull MHIGroup group, @NonNull FLAG_SHOW_NAME_IN_SESSION event);

        public abstract void onSysGroupChanged(@NonNull MHIGroup group, @NonNull FLAG_SYS_GROUP event);

        public abstract void onOpenConfAuthorityChanged(@NonNull MHIGroup group, @NonNull FLAG_OPEN_CONF_AUTHORITY event);

        public abstract void onFavouriteChanged(@NonNull MHIGroup group, @NonNull FAVOURITE event);

        public abstract void onChatidChanged(@NonNull MHIGroup group, @NonNull CHATID event);

        public abstract void onOpenidChanged(@NonNull MHIGroup group, @NonNull OPENID event);

        public abstract void onShareIdChanged(@NonNull MHIGroup group, @NonNull SHARE_ID event);

        public abstract void onMembersCountChanged(@NonNull MHIGroup group, @NonNull MEMBERS_COUNT event);

        public abstract void onInviteesCountChanged(@NonNull MHIGroup group, @NonNull INVITEES_COUNT event);

        public abstract void onMembersFlagInServerChanged(@NonNull MHIGroup group, @NonNull MEMBERS_FLAG_IN_SERVER event);

        public abstract void onMainClassIdChanged(@NonNull MHIGroup group, @NonNull MAIN_CLASS_ID event);

        public abstract void onMainLecturerIdChanged(@NonNull MHIGroup group, @NonNull MAIN_LECTURER_ID event);

        public abstract void onMainClassTouchScreenIdChanged(@NonNull MHIGroup group, @NonNull MAIN_CLASS_TOUCH_SCREEN_ID event);

        public abstract void onGroupTypeChanged(@NonNull MHIGroup group, @NonNull GROUP_TYPE event);

        public abstract void onScheduleTagChanged(@NonNull MHIGroup group, @NonNull SCHEDULE_TAG event);

        /**
         * The cached-member callbacks receive map events keyed by MHIContact with MemberInfo
         * values, as the CachedMembers classes below define.
         */
        public abstract void onCachedMemberAdded(@NonNull MHIGroup group, @NonNull CachedMembers.Added event);

        public abstract void onCachedMemberRemoved(@NonNull MHIGroup group, @NonNull CachedMembers.Removed event);

        public abstract void onCachedMemberUpdated(@NonNull MHIGroup group, @NonNull CachedMembers.Updated event);

        public abstract void onCachedMembersCleared(@NonNull MHIGroup group, @NonNull CachedMembers.Cleared event);

        /**
         * These three callbacks receive set events for realname group applications. No update
         * callback exists because that set has no Updated event.
         */
        public abstract void onRealnameGroupApplicationAdded(@NonNull MHIGroup group, @NonNull RealnameGroupApplications.Added added);

        public abstract void onRealnameGroupApplicationRemoved(@NonNull MHIGroup group, @NonNull RealnameGroupApplications.Removed removed);

        public abstract void onRealnameGroupApplicationCleared(@NonNull MHIGroup group, @NonNull RealnameGroupApplications.Cleared cleared);
    }

    /**
     * An adapter in which every callback is empty, so a subclass overrides only the events it
     * needs. filterEvent keeps its default of false, so every event still reaches dispatch.
     */
    public static class SimpleGroupWatcher extends GroupWatcher {
        @Override
        public void onNameChanged(@NonNull MHIGroup group, @NonNull NAME event) {}

        @Override
        public void onOwnerChanged(@NonNull MHIGroup group, @NonNull OWNER event) {}

        @Override
        public void onRealnameChanged(@NonNull MHIGroup group, @NonNull FLAG_REALNAME event) {}

        @Override
        public void onDndChanged(@NonNull MHIGroup group, @NonNull FLAG_DND event) {}

        @Override
        public void onSavedChanged(@NonNull MHIGroup group, @NonNull FLAG_SAVED event) {}

        @Override
        public void onDismissedChanged(@NonNull MHIGroup group, @NonNull FLAG_DISMISSED event) {}

        @Override
        public void onShowNameInSessionChanged(@NonNull MHIGroup group, @NonNull FLAG_SHOW_NAME_IN_SESSION event) {}

        @Override
        public void onSysGroupChanged(@NonNull MHIGroup group, @NonNull FLAG_SYS_GROUP event) {}

        @Override
        public void onOpenConfAuthorityChanged(@NonNull MHIGroup group, @NonNull FLAG_OPEN_CONF_AUTHORITY event) {}

        @Override
        public void onFavouriteChanged(@NonNull MHIGroup group, @NonNull FAVOURITE event) {}

        @Override
        public void onChatidChanged(@NonNull MHIGroup group, @NonNull CHATID event) {}

        @Override
        public void onOpenidChanged(@NonNull MHIGroup group, @NonNull OPENID event) {}

        @Override
        public void onShareIdChanged(@NonNull MHIGroup group, @NonNull SHARE_ID event) {}

        @Override
        public void onMembersCountChanged(@NonNull MHIGroup group, @NonNull MEMBERS_COUNT event) {}

        @Override
        public void onInviteesCountChanged(@NonNull MHIGroup group, @NonNull INVITEES_COUNT event) {}

        @Override
        public void onMembersFlagInServerChanged(@NonNull MHIGroup group, @NonNull MEMBERS_FLAG_IN_SERVER event) {}

        @Override
        public void onMainClassIdChanged(@NonNull MHIGroup group, @NonNull MAIN_CLASS_ID event) {}

        @Override
        public void onMainLecturerIdChanged(@NonNull MHIGroup group, @NonNull MAIN_LECTURER_ID event) {}

        @Override
        public void onMainClassTouchScreenIdChanged(@NonNull MHIGroup group, @NonNull MAIN_CLASS_TOUCH_SCREEN_ID event) {}

        @Override
        public void onGroupTypeChanged(@NonNull MHIGroup group, @NonNull GROUP_TYPE event) {}

        @Override
        public void onScheduleTagChanged(@NonNull MHIGroup group, @NonNull SCHEDULE_TAG event) {}

        @Override
        public void onCachedMemberAdded(@NonNull MHIGroup group, @NonNull CachedMembers.Added event) {}

        @Override
        public void onCachedMemberRemoved(@NonNull MHIGroup group, @NonNull CachedMembers.Removed event) {}

        @Override
        public void onCachedMemberUpdated(@NonNull MHIGroup group, @NonNull CachedMembers.Updated event) {}

        @Override
        public void onCachedMembersCleared(@NonNull MHIGroup group, @NonNull CachedMembers.Cleared event) {}

        @Override
        public void onRealnameGroupApplicationAdded(@NonNull MHIGroup group, @NonNull RealnameGroupApplications.Added added) {

        }

        @Override
        public void onRealnameGroupApplicationRemoved(@NonNull MHIGroup group, @NonNull RealnameGroupApplications.Removed removed) {

        }

        @Override
        public void onRealnameGroupApplicationCleared(@NonNull MHIGroup group, @NonNull RealnameGroupApplications.Cleared cleared) {

        }
    }

    /**
     * A group object that fires an event whenever a property changes. Its getters and setters do
     * not touch plain variables. They read and write through Field handles that NotifiableHelper
     * resolves by name on this instance. Every registration method, whatever the watcher type,
     * puts the watcher into the single watch info obtained from getWatchInfo().
     */
    static class WatchableGroup extends MHWatchableObject
            implements MHIGroupWatchable {
        @Override
        public void addWatcherWithThreadMode(GroupWatcher watcher, MHThreadModeEnum mainThread, long initialDelayInMs) {
            // The thread mode and delay are passed through unchanged; no check is made on the
            // delay.
            getWatchInfo().addWatcherWithMode(watcher, mainThread, initialDelayInMs);
        }

        @Override
        public void addWatcher(GroupWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addCombinedWatcher(GroupWatcherCombined watcher) {
            // Combined watchers go into the same watch info as plain group watchers, through
            // addWatcher, with no thread mode or delay.
            getWatchInfo().addWatcher(watcher);
        }

        /**
         * Contact watchers registered on a group share the group's watch info rather than having a
         * separate one.
         */
        @Override
        public void addWatcher(MHWatch4Contact.ContactWatcher watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addRealnameGroupApplicationWatcher(MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcher watcher) {
            // Realname-group-application watchers, plain and combined, also go into the group's
            // single watch info.
            getWatchInfo().addWatcher(watcher);
        }

        @Override
        public void addRealnameGroupApplicationCombinedWatcher(MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcherCombined watcher) {
            getWatchInfo().addWatcher(watcher);
        }

        /**
         * The intersection bound requires the argument to be both a WatchEvent and an
         * IUnifiedEvent, which every event class in this holder satisfies. The setters below call
         * notifyEvent directly and do not go through this method.
         */
        protected <T extends WatchEvent & IUnifiedEvent> void fireEvent(@NonNull T event) {
            getWatchInfo().notifyEvent(event);
        }

        /**
         * Each Field handle is resolved once, while the instance is initialised, from a name
         * string. Each string is the same one that the matching event class passes to its base and
         * that fieldEventClasses uses as a key, so renaming a property means changing all three
         * together.
         */
        private final Field nameField = NotifiableHelper.getField(this,"name");

        private final Field ownerField = NotifiableHelper.getField(this,"owner");

        /**
         * Reads the owner reflectively. The cast throws ClassCastException if the stored object is
         * not an MHIContact.
         */
        public MHIContact getOwner() {
            return (MHIContact) NotifiableHelper.getValue(ownerField, this);
        }

        /**
         * A change-only setter. The old value is read first so the OWNER event can carry it, and
         * when isEqual reports a match nothing is written and no event fires. The write happens
         * before notifyEvent, so a watcher that calls getOwner while handling OWNER gets the new
         * owner rather than the old one.
         */
        public void setOwner(MHIContact owner) {
            MHIContact _owner = getOwner();
            if (!ObjectUtil.isEqual(_owner, owner)) {
                NotifiableHelper.setValue(ownerField, this, owner);
                getWatchInfo().notifyEvent(new OWNER(_owner, owner));
            }
        }

        private final Field realnameFlagField = NotifiableHelper.getField(this,"flagRealname");

        private final Field dndFlagField = NotifiableHelper.getField(this,"flagDnd");

        private final Field savedFlagField = NotifiableHelper.getField(this,"flagSaved");

        private final Field dismissedFlagField = NotifiableHelper.getField(this,"flagDismissed");

        private final Field showNameInSessionFlagField = NotifiableHelper.getField(this,"flagShowNameInSession");

        private final Field sysGroupFlagField = NotifiableHelper.getField(this,"flagSysGroup");

        private final Field openConfAuthorityFlagField = NotifiableHelper.getField(this,"flagOpenConfAuthority");

        private final Field favouriteField = NotifiableHelper.getField(this,"favourite");

        /**
         * The cast unboxes a Boolean, so a null stored value throws NullPointerException instead
         * of returning false.
         */
        public boolean isFavourite() {
            return (Boolean) NotifiableHelper.getValue(favouriteField, this);
        }

        /**
         * Example: the stored value is false and setFavourite(true) is called. isEqual sees false
         * against true, so the field becomes true and FAVOURITE(false, true) fires. A second
         * setFavourite(true) finds the values equal and fires nothing.
         */
        public void setFavourite(boolean favourite) {
            boolean oldFavourite = isFavourite();
            if (!ObjectUtil.isEqual(oldFavourite, favourite)) {
                NotifiableHelper.setValue(favouriteField, this, favourite);
                getWatchInfo().notifyEvent(new FAVOURITE(oldFavourite, favourite));
            }
        }

        private final Field chatidField = NotifiableHelper.getField(this,"chatid");

        /**
         * Reads the "chatid" field, the id of the group's chat on the instant-messaging side;
         * setChatid uses this read as the old value for its CHATID event.
         */
        public String getChatId() {
            return (String) NotifiableHelper.getValue(chatidField, this);
        }

        /**
         * Follows the same read, compare, write, notify order as setOwner. Example: the stored
         * value is "a" and setChatid("b") is called. The field becomes "b" and CHATID("a", "b")
         * fires, while setChatid("a") on a stored "a" changes nothing.
         */
        public void setChatid(String chatid) {
            String oldChatid = getChatId();
            if (!ObjectUtil.isEqual(oldChatid, chatid)) {
                NotifiableHelper.setValue(chatidField, this, chatid);
                getWatchInfo().notifyEvent(new CHATID(oldChatid, chatid));
            }
        }

        private final Field openidField = NotifiableHelper.getField(this,"openid");

        public String getOpenid() {
            return (String) NotifiableHelper.getValue(openidField, this);
        }

        /**
         * open_id holds the value before the change and openid the requested one. An OPENID event
         * fires only when they differ.
         */
        public void setOpenid(String openid) {
            String open_id = getOpenid();
            if (!ObjectUtil.isEqual(open_id, openid)) {
                NotifiableHelper.setValue(openidField, this, openid);
                getWatchInfo().notifyEvent(new OPENID(open_id, openid));
            }
        }

        private final Field shareIdField = NotifiableHelper.getField(this,"shareId");

        public String getShareId() {
            return (String) NotifiableHelper.getValue(shareIdField, this);
        }

        /**
         * oldShareId becomes the event's old value. Because the write precedes notifyEvent,
         * getShareId already returns shareId by the time watchers are notified.
         */
        public void setShareId(String shareId) {
            String oldShareId = getShareId();
            if (!ObjectUtil.isEqual(oldShareId, shareId)) {
                NotifiableHelper.setValue(shareIdField, this, shareId);
                getWatchInfo().notifyEvent(new SHARE_ID(oldShareId, shareId));
            }
        }

        private final Field membersCountField = NotifiableHelper.getField(this,"membersCount");

        /**
         * The Integer cast unboxes, so a null stored count throws NullPointerException.
         */
        public int getMemberCount() {
            return (Integer) NotifiableHelper.getValue(membersCountField, this);
        }

        /**
         * Here memberCount is the old value and membersCount the new one. Example: the stored
         * count is 5 and setMemberCount(7) is called. The field becomes 7 and MEMBERS_COUNT(5, 7)
         * fires. Calling setMemberCount(5) on a stored 5 does nothing. No range check is applied,
         * so a negative count is stored as given.
         */
        public void setMemberCount(int membersCount) {
            int memberCount = getMemberCount();
            if (!ObjectUtil.isEqual(memberCount, membersCount)) {
                NotifiableHelper.setValue(membersCountField, this, membersCount);
                getWatchInfo().notifyEvent(new MEMBERS_COUNT(memberCount, membersCount));
            }
        }

        private final Field inviteesCountField = NotifiableHelper.getField(this,"inviteesCount");

        public int getInviteesCount() {
            return (Integer) NotifiableHelper.getValue(inviteesCountField, this);
        }

        /**
         * Works the same way as setMemberCount. Example: the stored value is 2 and
         * setInviteesCount(3) is called, so INVITEES_COUNT(2, 3) fires after the write.
         */
        public void setInviteesCount(int inviteesCount) {
            int oldInviteesCount = getInviteesCount();
            if (!ObjectUtil.isEqual(oldInviteesCount, inviteesCount)) {
                NotifiableHelper.setValue(inviteesCountField, this, inviteesCount);
                getWatchInfo().notifyEvent(new INVITEES_COUNT(oldInviteesCount, inviteesCount));
            }
        }

        private final Field membersFlagInServerField = NotifiableHelper.getField(this,"membersFlagInServer");

        /**
         * Despite its name, this property is stored and reported as a String, and
         * MEMBERS_FLAG_IN_SERVER carries strings.
         */
        public String getMembersFlagInServer() {
            return (String) NotifiableHelper.getValue(membersFlagInServerField, this);
        }

        /**
         * _members_flag_in_server is the old value. Nothing is written and no event fires when
         * isEqual finds it equal to the argument.
         */
        public void setMembersFlagInServer(String membersFlagInServer) {
            String _members_flag_in_server = getMembersFlagInServer();
            if (!ObjectUtil.isEqual(_members_flag_in_server, membersFlagInServer)) {
                NotifiableHelper.setValue(membersFlagInServerField, this, membersFlagInServer);
                getWatchInfo().notifyEvent(new MEMBERS_FLAG_IN_SERVER(_members_flag_in_server, membersFlagInServer));
            }
        }

        private final Field mainClassIdField = NotifiableHelper.getField(this,"mainClassId");

        /**
         * The Long cast unboxes, so a null stored value throws NullPointerException. The same
         * applies to the other long getters below.
         */
        public long getMainClassId() {
            return (Long) NotifiableHelper.getValue(mainClassIdField, this);
        }

        /**
         * Example: the stored value is 10 and setMainClassId(42) is called. isEqual sees a
         * difference, so the field becomes 42 and MAIN_CLASS_ID(10, 42) fires. Calling
         * setMainClassId(10) leaves the field unchanged and fires nothing.
         */
        public void setMainClassId(long mainClassId) {
            long oldMainClassId = getMainClassId();
            if (!ObjectUtil.isEqual(oldMainClassId, mainClassId)) {
                NotifiableHelper.setValue(mainClassIdField, this, mainClassId);
                getWatchInfo().notifyEvent(new MAIN_CLASS_ID(oldMainClassId, mainClassId));
            }
        }

        private final Field mainLecturerIdField = NotifiableHelper.getField(this,"mainLecturerId");

        public long getMainLecturerId() {
            return (Long) NotifiableHelper.getValue(mainLecturerIdField, this);
        }

        /**
         * Works the same way as setMainClassId. oldMainLecturerId becomes the old value of the
         * MAIN_LECTURER_ID event, fired only after the new id is written.
         */
        public void setMainLecturerId(long mainLecturerId) {
            long oldMainLecturerId = getMainLecturerId();
            if (!ObjectUtil.isEqual(oldMainLecturerId, mainLecturerId)) {
                NotifiableHelper.setValue(mainLecturerIdField, this, mainLecturerId);
                getWatchInfo().notifyEvent(new MAIN_LECTURER_ID(oldMainLecturerId, mainLecturerId));
            }
        }

        private final Field mainClassTouchScreenIdField = NotifiableHelper.getField(this,"mainClassTouchScreenId");

        public long getMainClassTouchScreenId() {
            return (Long) NotifiableHelper.getValue(mainClassTouchScreenIdField, this);
        }

        /**
         * The old id is read before the write, so the MAIN_CLASS_TOUCH_SCREEN_ID event reports the
         * value the field held before this call.
         */
        public void setMainClassTouchScreenId(long mainClassTouchScreenId) {
            long oldMainClassTouchScreenId = getMainClassTouchScreenId();
            if (!ObjectUtil.isEqual(oldMainClassTouchScreenId, mainClassTouchScreenId)) {
                NotifiableHelper.setValue(mainClassTouchScreenIdField, this, mainClassTouchScreenId);
                getWatchInfo().notifyEvent(new MAIN_CLASS_TOUCH_SCREEN_ID(oldMainClassTouchScreenId, mainClassTouchScreenId));
            }
        }

        private final Field groupTypeField = NotifiableHelper.getField(this,"groupType");

        public String getGroupType() {
            return (String) NotifiableHelper.getValue(groupTypeField, this);
        }

        /**
         * GROUP_TYPE fires only when the new string differs from the stored one according to
         * ObjectUtil.isEqual.
         */
        public void setGroupType(String groupType) {
            String oldGroupType = getGroupType();
            if (!ObjectUtil.isEqual(oldGroupType, groupType)) {
                NotifiableHelper.setValue(groupTypeField, this, groupType);
                getWatchInfo().notifyEvent(new GROUP_TYPE(oldGroupType, groupType));
            }
        }

        private final Field scheduleTagField = NotifiableHelper.getField(this,"scheduleTag");

        public long getScheduleTag() {
            return (Long) NotifiableHelper.getValue(scheduleTagField, this);
        }

        /**
         * _schedule_tag is the old value. Example: the stored value is 1 and setScheduleTag(2) is
         * called, so the field becomes 2 and SCHEDULE_TAG(1, 2) fires.
         */
        public void setScheduleTag(long scheduleTag) {
            long _schedule_tag = getScheduleTag();
            if (!ObjectUtil.isEqual(_schedule_tag, scheduleTag)) {
                NotifiableHelper.setValue(scheduleTagField, this, scheduleTag);
                getWatchInfo().notifyEvent(new SCHEDULE_TAG(_schedule_tag, scheduleTag));
            }
        }
    }

    public static class FLAG_REALNAME extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public FLAG_REALNAME(boolean oldValue, boolean newValue) {
            super("flagRealname", oldValue, newValue);
        }
    }

    public static class FLAG_DND extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public FLAG_DND(boolean oldValue, boolean newValue) {
            super("flagDnd", oldValue, newValue);
        }
    }

    public static class FLAG_SAVED extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public FLAG_SAVED(boolean oldValue, boolean newValue) {
            super("flagSaved", oldValue, newValue);
        }
    }

    public static class FLAG_DISMISSED extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public FLAG_DISMISSED(boolean oldValue, boolean newValue) {
            super("flagDismissed", oldValue, newValue);
        }
    }

    public static class FLAG_SHOW_NAME_IN_SESSION extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public FLAG_SHOW_NAME_IN_SESSION(boolean oldValue, boolean newValue) {
            super("flagShowNameInSession", oldValue, newValue);
        }
    }

    public static class FLAG_SYS_GROUP extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public FLAG_SYS_GROUP(boolean oldValue, boolean newValue) {
            super("flagSysGroup", oldValue, newValue);
        }
    }

    public static class FLAG_OPEN_CONF_AUTHORITY extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public FLAG_OPEN_CONF_AUTHORITY(boolean oldValue, boolean newValue) {
            super("flagOpenConfAuthority", oldValue, newValue);
        }
    }

    /**
     * FAVOURITE is the event that setFavourite fires, with the booleans it read and wrote.
     */
    public static class FAVOURITE extends WatchEventFieldBoolean implements IUnifiedEvent {
        @Keep
        public FAVOURITE(boolean oldValue, boolean newValue) {
            super("favourite", oldValue, newValue);
        }
    }

    /**
     * The only field event built on the generic WatchEventField, with MHIContact as its value
     * type. setOwner creates it only when the two contacts differ by isEqual.
     */
    public static class OWNER extends WatchEventField<MHIContact> implements IUnifiedEvent {
        @Keep
        public OWNER(MHIContact oldValue, MHIContact newValue) {
            super("owner", oldValue, newValue);
        }
    }

    /**
     * CHATID, OPENID and SHARE_ID carry the old and new strings read and written by their setters.
     */
    public static class CHATID extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public CHATID(String oldValue, String newValue) {
            super("chatid", oldValue, newValue);
        }
    }

    public static class OPENID extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public OPENID(String oldValue, String newValue) {
            super("openid", oldValue, newValue);
        }
    }

    public static class SHARE_ID extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public SHARE_ID(String oldValue, String newValue) {
            super("shareId", oldValue, newValue);
        }
    }

    /**
     * Count events carry plain ints. The setters pass in the values they unboxed from the
     * reflected fields.
     */
    public static class MEMBERS_COUNT extends WatchEventFieldInt implements IUnifiedEvent {
        @Keep
        public MEMBERS_COUNT(int oldValue, int newValue) {
            super("membersCount", oldValue, newValue);
        }
    }

    public static class INVITEES_COUNT extends WatchEventFieldInt implements IUnifiedEvent {
        @Keep
        public INVITEES_COUNT(int oldValue, int newValue) {
            super("inviteesCount", oldValue, newValue);
        }
    }

    /**
     * A string-valued event whose name string "membersFlagInServer" matches the field that
     * setMembersFlagInServer writes.
     */
    public static class MEMBERS_FLAG_IN_SERVER extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public MEMBERS_FLAG_IN_SERVER(String oldValue, String newValue) {
            super("membersFlagInServer", oldValue, newValue);
        }
    }

    /**
     * The long-valued events (class id, lecturer id, touch-screen id and schedule tag) each carry
     * the values their setters compared with isEqual.
     */
    public static class MAIN_CLASS_ID extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public MAIN_CLASS_ID(long oldValue, long newValue) {
            super("mainClassId", oldValue, newValue);
        }
    }

    public static class MAIN_LECTURER_ID extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public MAIN_LECTURER_ID(long oldValue, long newValue) {
            super("mainLecturerId", oldValue, newValue);
        }
    }

    public static class MAIN_CLASS_TOUCH_SCREEN_ID extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public MAIN_CLASS_TOUCH_SCREEN_ID(long oldValue, long newValue) {
            super("mainClassTouchScreenId", oldValue, newValue);
        }
    }

    public static class GROUP_TYPE extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public GROUP_TYPE(String oldValue, String newValue) {
            super("groupType", oldValue, newValue);
        }
    }

    public static class SCHEDULE_TAG extends WatchEventFieldLong implements IUnifiedEvent {
        @Keep
        public SCHEDULE_TAG(long oldValue, long newValue) {
            super("scheduleTag", oldValue, newValue);
        }
    }

    /**
     * Events for a map named "allCachedMembers", keyed by MHIContact with MemberInfo values. The
     * shorter constructors pass a null cause, and the longer ones forward the given
     * WatchEventCollection.Cause. None of these classes appears in fieldEventClasses.
     */
    public static class CachedMembers {
        public static class Added extends WatchEventMapAdded<MHIContact, MemberInfo> implements IUnifiedEvent {
            @Keep
            public Added(MHIContact key, MemberInfo value) {
                super("allCachedMembers", key, value, null);
            }
            
            @Keep
            public Added(MHIContact key, MemberInfo value, WatchEventCollection.Cause cause) {
                super("allCachedMembers", key, value, cause);
            }
        }

        public static class Removed extends WatchEventMapRemoved<MHIContact, MemberInfo> implements IUnifiedEvent {
            @Keep
            public Removed(MHIContact key, MemberInfo value) {
                super("allCachedMembers", key, value, null);
            }

            @Keep
            public Removed(MHIContact key, MemberInfo value, WatchEventCollection.Cause cause) {
                super("allCachedMembers", key, value, cause);
            }
        }

        /**
         * Updated carries both the old and the new MemberInfo for one key. dispatchEvent routes it
         * to onCachedMemberUpdated.
         */
        public static class Updated extends WatchEventMapUpdated<MHIContact, MemberInfo> implements IUnifiedEvent {
            @Keep
            public Updated(MHIContact key, MemberInfo oldValue, MemberInfo newValue) {
                super("allCachedMembers", key, oldValue, newValue, null);
            }

            @Keep
            public Updated(MHIContact key, MemberInfo oldValue, MemberInfo newValue, WatchEventCollection.Cause cause) {
                super("allCachedMembers", key, oldValue, newValue, cause);
            }
        }

        /**
         * Cleared carries only the collection name and an optional cause, with no keys or values.
         */
        public static class Cleared extends WatchEventMapCleared implements IUnifiedEvent {
            @Keep
            public Cleared() {super("allCachedMembers", null);}

            @Keep
            public Cleared(WatchEventCollection.Cause cause) {
                super("allCachedMembers", cause);
            }
        }
    }

    /**
     * Events for a set named "realnameGroupApplicationSet", holding RealnameGroupApplication
     * values. As with CachedMembers, the shorter constructors pass a null cause.
     */
    public static class RealnameGroupApplications {
        public static class Added extends WatchEventSetAdded<RealnameGroupApplication> implements IUnifiedEvent {
            @Keep
            public Added(RealnameGroupApplication value) {
                super("realnameGroupApplicationSet",value,null);
            }

            @Keep
            public Added(RealnameGroupApplication value, WatchEventCollection.Cause cause) {
                super("realnameGroupApplicationSet", value, cause);
            }
        }

        public static class Removed extends WatchEventSetRemoved<RealnameGroupApplication> implements IUnifiedEvent {
            @Keep
            public Removed(RealnameGroupApplication value) {
                super("realnameGroupApplicationSet", value,null);
            }

            @Keep
            public Removed(RealnameGroupApplication value, WatchEventCollection.Cause cause) {
                super("realnameGroupApplicationSet", value, cause);
            }
        }


        /**
         * Cleared carries no elements, only the set name and an optional cause.
         */
        public static class Cleared extends WatchEventSetCleared implements IUnifiedEvent {
            @Keep
            public Cleared() {super("realnameGroupApplicationSet", null);}

            @Keep
            public Cleared(WatchEventCollection.Cause cause) {
                super("realnameGroupApplicationSet", cause);
            }
        }
    }

    /**
     * Maps each field-name string to its event class. It has 21 entries, one for each field event
     * class in this holder from NAME to SCHEDULE_TAG. Each key equals the name string that class
     * passes to its base. The collection events are not listed. It is a mutable static HashMap
     * filled once in the static block below, so a new field event needs an entry here with exactly
     * the same string.
     */
    static HashMap<String, Class<? extends WatchEventField>> fieldEventClasses = new HashMap<>();

    static {
        // The order of the puts does not matter. A repeated key would replace the earlier class
        // without error.
        fieldEventClasses.put("groupType", GROUP_TYPE.class);
        fieldEventClasses.put("flagDnd", FLAG_DND.class);
        fieldEventClasses.put("mainLecturerId", MAIN_LECTURER_ID.class);
        fieldEventClasses.put("flagDismissed", FLAG_DISMISSED.class);
        fieldEventClasses.put("mainClassId", MAIN_CLASS_ID.class);
        fieldEventClasses.put("flagOpenConfAuthority", FLAG_OPEN_CONF_AUTHORITY.class);
        fieldEventClasses.put("mainClassTouchScreenId", MAIN_CLASS_TOUCH_SCREEN_ID.class);
        fieldEventClasses.put("owner", OWNER.class);
        fieldEventClasses.put("membersCount", MEMBERS_COUNT.class);
        fieldEventClasses.put("chatid", CHATID.class);
        fieldEventClasses.put("openid", OPENID.class);
        fieldEventClasses.put("membersFlagInServer", MEMBERS_FLAG_IN_SERVER.class);
        fieldEventClasses.put("shareId", SHARE_ID.class);
        fieldEventClasses.put("favourite", FAVOURITE.class);
        fieldEventClasses.put("flagShowNameInSession", FLAG_SHOW_NAME_IN_SESSION.class);
        fieldEventClasses.put("flagSysGroup", FLAG_SYS_GROUP.class);
        fieldEventClasses.put("flagRealname", FLAG_REALNAME.class);
        fieldEventClasses.put("inviteesCount", INVITEES_COUNT.class);
        // NAME is declared below this block. A class literal does not depend on declaration order,
        // so this line compiles and runs normally.
        fieldEventClasses.put("name", NAME.class);
        fieldEventClasses.put("flagSaved", FLAG_SAVED.class);
        fieldEventClasses.put("scheduleTag", SCHEDULE_TAG.class);
    }

    /**
     * NAME carries the old and new group name as strings under the field name "name". It is mapped
     * in fieldEventClasses and dispatched to onNameChanged.
     */
    public static class NAME  extends WatchEventFieldString implements IUnifiedEvent {
        @Keep
        public NAME(String oldValue, String newValue){
            super("name",oldValue,newValue);
        }
    }
}
