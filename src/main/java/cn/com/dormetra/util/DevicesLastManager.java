package cn.com.dormetra.util;

import android.content.Context;

import cn.com.dormetra.ui.entity.RemoteBeen;

import com.google.gson.reflect.TypeToken;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The conference terminals the user controlled last, latest first, as kept in the terminals'
 * preferences (beside RemoteManager's scanned ones).
 */
public class DevicesLastManager {
    private static final String PREFS = "remote_terminals";
    private static final String KEY = "recent";

    private static final DevicesLastManager instance = new DevicesLastManager();

    public static DevicesLastManager getInstance() {
        return instance;
    }

    public List<RemoteBeen> getRecentRemotes() {
        String json = SundryUtil.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        // When nothing has been saved the list is empty.
        List<RemoteManager.Entry> entries = GsonUtil.fromJson2(json, new TypeToken<List<RemoteManager.Entry>>() {
        }.getType());
        List<RemoteBeen> remotes = new ArrayList<>();
        if (entries != null) {
            for (RemoteManager.Entry entry : entries) {
                // Only the id and name are carried over; the other fields keep RemoteBeen's
                // defaults.
                RemoteBeen remote = new RemoteBeen(entry.id);
                remote.setName(entry.name);
                remotes.add(remote);
            }
        }
        return remotes;
    }
}
