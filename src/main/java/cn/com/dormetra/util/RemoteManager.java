package cn.com.dormetra.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.dormetra.ui.entity.RemoteBeen;

import com.google.gson.reflect.TypeToken;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The conference terminals the user may remote-control for a while after scanning their code:
 * each stays in the list for 24 hours from its (last) scan. Kept across restarts.
 */
public class RemoteManager {
    /**
     * 24 * 60 * 60 * 1000 = 86 400 000 ms.
     */
    static final long VALID_MS = 24 * 60 * 60 * 1000L;
    private static final String PREFS = "remote_terminals";
    private static final String KEY = "temporary";

    private static final RemoteManager instance = new RemoteManager();

    /**
     * One scanned terminal and when it was scanned.
     */
    static class Entry {
        String id;
        String name;
        long time;
    }

    public static RemoteManager getInstance() {
        return instance;
    }

    /**
     * Adds the terminal, or renews it and takes its new name when it is already listed.
     */
    public synchronized void addRemote(RemoteBeen remote) {
        // Load, change and save run under the instance lock, so two calls don't lose each other's
        // change.
        List<Entry> entries = load();
        for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            // Every older entry with this id is removed, so each terminal is listed once and a new
            // scan moves it to the front.
            if (it.next().id.equals(remote.getId())) {
                it.remove();
            }
        }
        Entry entry = new Entry();
        entry.id = remote.getId();
        entry.name = remote.getName();
        entry.time = System.currentTimeMillis();
        // New entries go in front, which keeps the stored list latest first for getRemotes.
        entries.add(0, entry);
        save(entries);
    }

    /**
     * The terminals scanned within the last 24 hours, latest first.
     */
    public synchronized List<RemoteBeen> getRemotes() {
        List<Entry> entries = load();
        long now = System.currentTimeMillis();
        List<RemoteBeen> remotes = new ArrayList<>();
        boolean expired = false;
        for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            // An entry is dropped at exactly 24 hours. It is also dropped when its time lies in
            // the future, as after the clock was set back.
            if (now - entry.time >= VALID_MS || now < entry.time) {
                it.remove();
                expired = true;
                continue;
            }
            RemoteBeen remote = new RemoteBeen(entry.id);
            remote.setName(entry.name);
            remotes.add(remote);
        }
        // Written back only when something was dropped.
        if (expired) {
            save(entries);
        }
        return remotes;
    }

    private static SharedPreferences prefs() {
        return SundryUtil.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static List<Entry> load() {
        List<Entry> entries = GsonUtil.fromJson2(prefs().getString(KEY, null), new TypeToken<List<Entry>>() {
        }.getType());
        // A null result gives an empty list, so callers always get a list they can change.
        return entries == null ? new ArrayList<Entry>() : entries;
    }

    private static void save(List<Entry> entries) {
        prefs().edit().putString(KEY, GsonUtil.toJson2(entries)).apply();
    }
}
