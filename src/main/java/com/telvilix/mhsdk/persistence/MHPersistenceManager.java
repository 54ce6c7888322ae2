/*
 * Gives lazy access to the database and the global setting store, and closes both on logout. The
 * singleton registers itself on the core event bus when it is built and reacts to login status
 * events. The first settings read or write calls openDb, which creates the global setting and then
 * the DB, passing this manager so the DB can report create, upgrade and open through the onDb
 * methods. Those callbacks forward to the global setting while it exists. When the global setting
 * is missing, the settings methods log a warning, return null or -1, or do nothing.
 */
package com.telvilix.mhsdk.persistence;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.util.MxLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 持久化入口类
 */
public class MHPersistenceManager {
    /**
     * Set by the synchronized getInstance; the static helpers below read it directly, so
     * getInstance must have run before them.
     */
    private static MHPersistenceManager instance;
    /**
     * Both are null until openDb runs and again after closeDb; openDb treats a non-null db as
     * already open.
     */
    @Nullable private DB db;
    @Nullable private GlobalSetting globalSetting;

    public static synchronized MHPersistenceManager getInstance() {
        if (instance == null) {
            instance = new MHPersistenceManager();
        }
        return instance;
    }

    private MHPersistenceManager() {
        MHCore.getInstance().getEventBus().register(this);
    }

    /**
     * Each call opens lazily and returns the same db while it stays open.
     */
    static DB getDb() {
        instance.openDb();
        return instance.db;
    }

    @Nullable
    private static GlobalSetting getGlobalSetting() {
        instance.openDb();
        return instance.globalSetting;
    }

    private void openDb() {
        if (db != null) {
            return;
        }
        MHCore.getInstance().getLoginService().isLoggedIn();
        MxLog.info();

        // The global setting is created before DB.getInstance(this), so any callback the DB makes
        // during that call finds globalSetting set.
        globalSetting = GlobalSetting.create();

        db = DB.getInstance(this);
    }

    /**
     * After this, the next settings access reopens everything through openDb.
     */
    private void closeDb() {
        if (db == null) {
            return;
        }
        MxLog.info();
        globalSetting = null;
        db.reset();
        db = null;
    }

    /* package */ void onDbCreate(DB db) {
        MxLog.info();
        if (globalSetting != null) {
            globalSetting.onCreate(db);
        }
    }

    /* package */ void onDbUpgrade(DB db, int oldVersion, int newVersion) {
        MxLog.info("%d -> %d", Integer.valueOf(oldVersion), Integer.valueOf(newVersion));
        if (globalSetting != null) {
            globalSetting.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /* package */ void onDbOpen(DB db) {
        MxLog.info();
        if (globalSetting != null) {
            globalSetting.onOpen(db);
        }
    }

    /**
     * POSTING delivers on the posting thread. The two states are checked separately, so an event
     * can trigger either branch or neither.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHILoginService.MessageEventLoginStatus event) {
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            onLoggedIn();
        }
        if (MHCore.getInstance().getLoginService().isLoggedOut()) {
            onLoggedOut();
        }
    }

    private void onLoggedIn() {
    }

    /**
     * flush and close run on the live db before closeDb resets it and clears the reference.
     */
    private void onLoggedOut() {
        if (db != null) {
            db.flush();
            db.close();
        }
        closeDb();
    }


    /**
     * With no global setting, the value is dropped with a warning.
     */
    public void putSetting(String key, String value) {
        GlobalSetting globalSetting = getGlobalSetting();
        if (globalSetting == null) {
            MxLog.warn("globalSetting == null.", key);
            return;
        }
        globalSetting.put(key, value);
    }

    public String getSetting(String key) {
        GlobalSetting globalSetting = getGlobalSetting();
        if (globalSetting == null) {
            MxLog.warn("globalSetting == null.", key);
            return null;
        }
        return globalSetting.get(key);
    }

    void putIntSetting(String key, int value) {
        GlobalSetting globalSetting = getGlobalSetting();
        if (globalSetting != null) {
            globalSetting.putInt(key, value);
        }
    }

    /**
     * Returns -1 when the global setting is unavailable, and a stored -1 reads the same.
     */
    int getIntSetting(String key) {
        GlobalSetting globalSetting = getGlobalSetting();
        return (globalSetting != null) ? globalSetting.getInt(key) : -1;
    }
}
