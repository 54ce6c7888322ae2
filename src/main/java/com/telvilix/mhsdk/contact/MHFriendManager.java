package com.telvilix.mhsdk.contact;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The signed-in user's friends (contacts whose friendship is FRIEND or REMOVED_BY_PEER) and the
 * friendship requests sent and received in this run. It follows the friendship of every cached
 * contact; friends pass their events on to it.
 */
public class MHFriendManager extends MHWatch4FriendManager.WatchableFriendManager {

    /**
     * The manager of the contact factory, set when the factory creates it.
     */
    static MHFriendManager instance;

    static MHFriendManager create(MHContactFactory factory) {
        // Each call replaces the static instance.
        instance = new MHFriendManager(factory);
        return instance;
    }

    private final Set<MHContact> friends = new LinkedHashSet<>();
    private final LinkedList<MHFriendshipRequest> requests = new LinkedList<>();

    private MHFriendManager(MHContactFactory factory) {
        // Java runs field initializers before the constructor body, so both watchers are set here
        // even though they are declared below.
        factory.addContactWatcher(friendshipWatcher, MHThreadModeEnum.POSTING, 0);
        factory.addContactFactoryWatcher(cacheWatcher, MHThreadModeEnum.POSTING, 0);
    }

    private final MHWatch4Contact.ContactWatcher friendshipWatcher = new MHWatch4Contact.SimpleContactWatcher() {
        @Override
        public void onFriendshipChanged(MHIContact contact, @NonNull MHWatch4Contact.FRIENDSHIP event) {
            updateMembership((MHContact) contact);
        }
    };

    private final MHWatch4ContactFactory.ContactFactoryWatcher cacheWatcher = new MHWatch4ContactFactory.SimpleContactFactoryWatcher() {
        @Override
        public void onContactsAdded(@NonNull MHContactFactory factory, MHWatch4ContactFactory.CachedContacts.Added added) {
            // A contact read from the database comes with its friendship already set.
            updateMembership(added.item);
        }

        @Override
        public void onContactsCleared(@NonNull MHContactFactory factory, @NonNull MHWatch4ContactFactory.CachedContacts.Cleared cleared) {
            clear();
        }
    };

    private static boolean countsAsFriend(MHContact contact) {
        MHIContact.MHFriendship friendship = contact.getFriendship();
        // REMOVED_BY_PEER still counts, so a contact the peer dropped stays in the set.
        return friendship == MHIContact.MHFriendship.FRIEND || friendship == MHIContact.MHFriendship.REMOVED_BY_PEER;
    }

    private void updateMembership(MHContact contact) {
        if (contact == null) return;
        boolean changed;
        boolean friend = countsAsFriend(contact);
        synchronized (friends) {
            // add and remove report a real change. Repeated friendship events therefore neither
            // link a parent twice nor notify twice.
            changed = friend ? friends.add(contact) : friends.remove(contact);
        }
        if (!changed) return;
        // Watchers run outside the lock, so it is never held while watcher code runs.
        if (friend) {
            contact.getWatchInfo().addParent(getWatchInfo());
            notifyWatchers(new MHWatch4FriendManager.FriendSet.Added(contact));
        } else {
            contact.getWatchInfo().removeParent(getWatchInfo());
            notifyWatchers(new MHWatch4FriendManager.FriendSet.Removed(contact));
        }
    }

    private void clear() {
        List<MHContact> oldFriends;
        synchronized (friends) {
            // Copied under the lock, then unlinked outside it. A clear sends no FriendSet or
            // request events.
            oldFriends = new ArrayList<>(friends);
            friends.clear();
        }
        for (MHContact contact : oldFriends) {
            contact.getWatchInfo().removeParent(getWatchInfo());
        }
        synchronized (requests) {
            requests.clear();
        }
    }

    @NonNull
    public Set<MHContact> getFriends() {
        synchronized (friends) {
            return new LinkedHashSet<>(friends);
        }
    }

    /**
     * Newest first.
     */
    @NonNull
    public List<MHFriendshipRequest> getRequestList() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * Whether a received request waits for an answer.
     */
    public boolean hasFriendshipRequests() {
        synchronized (requests) {
            for (MHFriendshipRequest request : requests) {
                if (request.isReceived() && request.isPending()) return true;
            }
        }
        return false;
    }

    /**
     * The contact is no friend any more.
     */
    void removeContact(MHContact contact) {
        if (contact == null) return;
        // A null friendship does not count as a friend, so updateMembership drops the contact from
        // the set.
        contact.setFriendship(null);
        updateMembership(contact);
    }

    void removeRequest(MHFriendshipRequest request) {
        boolean removed;
        synchronized (requests) {
            removed = requests.remove(request);
        }
        if (removed) {
            notifyWatchers(new MHWatch4FriendManager.FriendshipRequests.Removed(request));
        }
    }

    /**
     * Records a friendship request sent or received. A desc of "ok" from the server means the
     * friendship is in place: the contact becomes a friend and its requests are done. Otherwise
     * the request waits; a sent one marks the contact SEND_PENDING unless it is a friend.
     *
     * @param addType how the request came ("bind" for a scan); kept in the log only
     */
    void recordFriendEvent(Types.Direction direction, @NonNull MHContact contact, String message,
                           String addType, String desc) {
        MxLog.info(direction, contact, addType, desc);
        // Matched without regard to case.
        if ("ok".equalsIgnoreCase(desc)) {
            contact.setFriendship(MHIContact.MHFriendship.FRIEND);
            List<MHFriendshipRequest> done = new LinkedList<>();
            synchronized (requests) {
                for (Iterator<MHFriendshipRequest> it = requests.iterator(); it.hasNext(); ) {
                    MHFriendshipRequest request = it.next();
                    // Compared by identity, which relies on one contact object per id.
                    if (request.getContact() == contact) {
                        request.setPending(false);
                        it.remove();
                        done.add(request);
                    }
                }
            }
            // Notified after the lock is released, once for each request that was done.
            for (MHFriendshipRequest request : done) {
                notifyWatchers(new MHWatch4FriendManager.FriendshipRequests.Removed(request));
            }
            return;
        }

        MHFriendshipRequest request = null;
        synchronized (requests) {
            for (MHFriendshipRequest existing : requests) {
                // At most one request per contact and direction. A repeat moves the old one to the
                // front, replaces its message and makes it pending again.
                if (existing.getContact() == contact && existing.getDirection() == direction) {
                    request = existing;
                    break;
                }
            }
            if (request != null) {
                requests.remove(request);
                request.setMessage(message);
                request.setPending(true);
            } else {
                request = new MHFriendshipRequest(contact, direction, message);
            }
            requests.addFirst(request);
        }
        // Only FRIEND is kept. A REMOVED_BY_PEER contact becomes SEND_PENDING and so no longer
        // counts as a friend.
        if (direction == Types.Direction.SEND && !contact.isFriend(false, false)) {
            contact.setFriendship(MHIContact.MHFriendship.SEND_PENDING);
        }
        // Added is sent even when an existing request was only moved to the front.
        notifyWatchers(new MHWatch4FriendManager.FriendshipRequests.Added(request));
    }
}
