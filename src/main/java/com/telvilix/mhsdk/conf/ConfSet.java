package com.telvilix.mhsdk.conf;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.linphone.core.LinphoneCall;

/**
 * A named set of conferences (ConfManager keeps the active and the waiting ones), found by
 * conference id, by session id or by call. A conference's id and call change as it goes on, so the
 * lookups go over the current values.
 */
class ConfSet {
    private final String name;
    /**
     * Insertion order, so a lookup returns the earliest added match when two share an id, session
     * or call.
     */
    private final Set<MHConf> confs = new LinkedHashSet<>();

    ConfSet(String name) {
        this.name = name;
    }

    synchronized void add(MHConf conf) {
        // Null is ignored, and adding one twice is not logged again.
        if (conf != null && confs.add(conf)) {
            MxLog.debug(name, "added", conf);
        }
    }

    synchronized void remove(MHConf conf) {
        if (confs.remove(conf)) {
            MxLog.debug(name, "removed", conf);
        }
    }

    synchronized boolean contains(MHConf conf) {
        return confs.contains(conf);
    }

    /**
     * A copy, so callers may remove while iterating.
     */
    synchronized List<MHConf> getAll() {
        return new ArrayList<>(confs);
    }

    /**
     * The conference with this id; null for an empty id.
     */
    @Nullable
    synchronized MHConf findById(@Nullable String confId) {
        // An empty id never matches, even a conference whose own id is still empty.
        if (StringUtil.isEmpty(confId)) {
            return null;
        }
        for (MHConf conf : confs) {
            // confId first, so a conference with a null id is skipped.
            if (confId.equals(conf.getId())) {
                return conf;
            }
        }
        return null;
    }

    /**
     * The conference of the session with this id.
     */
    @Nullable
    synchronized MHConf findById(int sessionId) {
        // Same name as the string lookup; an int argument picks this one.
        for (MHConf conf : confs) {
            if (conf.getSessionId() == sessionId) {
                return conf;
            }
        }
        return null;
    }

    @Nullable
    synchronized MHConf findByCall(@Nullable LinphoneCall call) {
        if (call == null) {
            return null;
        }
        for (MHConf conf : confs) {
            // Identity, not equals: only the same call object matches.
            if (conf.getCall() == call) {
                return conf;
            }
        }
        return null;
    }

    /**
     * A conference of the set changed (info, call or state).
     */
    synchronized void onChanged(MHConf conf) {
        // Only logs; nothing is re-indexed, since every lookup scans the current values.
        MxLog.debug(name, "changed", conf);
    }

    @Override
    public synchronized String toString() {
        return name + confs;
    }
}
