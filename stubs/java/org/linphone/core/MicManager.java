// Stand-in for the SIP/media engine (liblinphone 3 Java API), which no registry serves.
package org.linphone.core;

import java.util.HashSet;
import java.util.Set;

/**
 * The microphone's mute, held by components: the mic is muted while any component holds it
 * ("BY_USER" is the user's own choice). A change of the mute is told to LinphoneCoreImpl's
 * status listeners.
 */
public class MicManager {
    private static final String BY_USER = "BY_USER";
    private static final Set<String> mutedBy = new HashSet<>();

    public static void muteMic(boolean mute, String component) {
        boolean before, after;
        synchronized (mutedBy) {
            before = !mutedBy.isEmpty();
            if (mute) {
                mutedBy.add(component);
            } else {
                mutedBy.remove(component);
            }
            after = !mutedBy.isEmpty();
        }
        if (before != after) {
            LinphoneCoreImpl.notifyMicMuted(after);
        }
    }

    public static boolean isMute() {
        synchronized (mutedBy) {
            return !mutedBy.isEmpty();
        }
    }

    public static boolean isMutedByUser() {
        synchronized (mutedBy) {
            return mutedBy.contains(BY_USER);
        }
    }
}
