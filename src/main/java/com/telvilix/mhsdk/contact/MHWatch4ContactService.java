package com.telvilix.mhsdk.contact;

import com.telvilix.mhsdk.watch.MHWatchableObject;

/**
 * Watch support of MHContactService: the contact factory and the friend manager pass their events
 * on to the service's watch info.
 */
class MHWatch4ContactService {

    /**
     * Has no members of its own; all watch behaviour comes from MHWatchableObject.
     */
    static class WatchableContactService extends MHWatchableObject {
    }
}
