package cn.com.dormetra.util;

import android.content.Context;

import com.telvilix.mhsdk.util.MxLog;

import java.io.File;

/**
 * Wipes the app's local data when the user moves to another area server: caches, databases and
 * shared preferences, each on its own.
 */
public class DataCleanManager {
    private static DataCleanManager instance;
    private final Context context;

    private DataCleanManager(Context context) {
        // The application context, so the singleton keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is the one kept; contexts passed later are ignored.
     */
    public static synchronized DataCleanManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataCleanManager(context);
        }
        return instance;
    }

    /**
     * Empties /data/data/&lt;package&gt;/cache and the external cache folder.
     */
    public void cleanInternalCache() {
        deleteContents(context.getCacheDir());
        // The external cache folder is null when external storage is not available; deleteContents
        // skips null.
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Deletes every file of /data/data/&lt;package&gt;/databases.
     */
    public void cleanDatabases() {
        deleteContents(new File(context.getApplicationInfo().dataDir, "databases"));
    }

    /**
     * Deletes every file of /data/data/&lt;package&gt;/shared_prefs. Preferences already loaded in
     * memory keep their values until the process restarts.
     */
    public void cleanSharedPreference() {
        deleteContents(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles gives null on an I/O error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A folder's contents go first, because delete fails on a folder that is not empty.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            // A file that cannot be deleted is only logged, and the rest are still tried.
            if (!file.delete()) {
                MxLog.warn("not deleted", file);
            }
        }
    }
}
