/*
 * Keeps one push connection per conference id, each wrapped in an alive keeper, plus a static
 * default connection with a null id and its keeper, both created when the class loads.
 * getConfPushInfo creates a connection and keeper for an id the first time it is asked, caches
 * them and returns the connection's info. removeConfPush stops the keeper and drops it. Both
 * methods lock the keepers map, so each check-then-create and stop-then-remove runs as one step.
 */
package com.telvilix.mhsdk.newtork.push;

import com.telvilix.mhsdk.util.MxLog;

import java.util.concurrent.ConcurrentHashMap;

public class MHPushconnectionManager {
    /**
     * Static, so it is shared by all callers; it is built with a null conference id, unlike the
     * per-conference connections.
     */
    private static MHPushConnection defaultConnection = new MHPushConnection(null);
    private static MHPushConnectionAliveKeeper defaultAliveKeeper = new MHPushConnectionAliveKeeper(defaultConnection);
    private String confId;
    /**
     * Keyed by conference id; only getConfPushInfo adds entries and only removeConfPush removes
     * them.
     */
    private final ConcurrentHashMap<String, MHPushConnectionAliveKeeper> keepers = new ConcurrentHashMap();


    public static MHPushconnectionManager getInstance() {
        return SingletonInstance.instance;
    }

    /**
     * Holder idiom: class initialisation builds the instance on the first getInstance call, which
     * the JVM makes thread-safe without an explicit lock.
     */
    private static class SingletonInstance {
        private static final MHPushconnectionManager instance =new MHPushconnectionManager();
    }


    private MHPushconnectionManager() {
    }

    MHPushConnection getConnection() {
        return defaultConnection;
    }

    public MHPushConnectionAliveKeeper getDefaultAliveKeeper() {
        return defaultAliveKeeper;
    }

    /**
     * A null or empty id only logs an error; an unknown id does nothing.
     */
    public void removeConfPush(String confId) {
        synchronized (keepers) {
            if (confId == null || confId.length() == 0) {
                MxLog.error((new Object[]{"invalid confid"}));
            } else {
                MHPushConnectionAliveKeeper keeper = keepers.get(confId);
                if (keeper != null) {
                    // The keeper is stopped and removed under the same lock, so a concurrent
                    // getConfPushInfo for this id waits and then builds a fresh keeper.
                    keeper.stop();

                    keepers.remove(confId);
                    MxLog.info((new Object[]{"remove confpush -----" + confId}));
                }
            }
        }
    }


    /**
     * Returns null for a null or empty id. Two calls with "c1" build one connection and return its
     * info both times.
     */
    public MHPushConnectionInfo getConfPushInfo(String confId) {
        synchronized (keepers) {
            if (confId == null || confId.length() == 0) {
                MxLog.error((new Object[]{"invalid confid"}));
                return null;
            } else {
                MHPushConnectionAliveKeeper keeper = keepers.get(confId);
                if (keeper == null) {
                    MHPushConnection connection = new MHPushConnection(confId);
                    keeper = new MHPushConnectionAliveKeeper(connection);
                    keepers.put(confId, keeper);
                    MxLog.info((new Object[]{"build a confpush -----"+confId}));
                }else {
                    MxLog.info((new Object[]{"the confpush exists already-----"+confId}));
                }
                return keeper.getConnection().getInfo();
            }
        }
    }

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

}
