package cn.com.dormetra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

/**
 * Remembers the conference a director screen runs, so that it can be found again when the app
 * was killed during it. Each kind of director screen keeps its own record.
 */
public abstract class RestoreConfCommonUtil {
    private static final String PREFS = "restore_conference";

    private final String key;

    /**
     * @param key the name of this screen kind's record
     */
    protected RestoreConfCommonUtil(String key) {
        this.key = key;
    }

    /**
     * Records the conference's id and group (a null conference clears the record), with the time
     * of saving.
     */
    public void saveConference(@Nullable IMHConference conference) {
        SharedPreferences.Editor editor = SundryUtil.getContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (conference == null) {
            editor.remove(key + ".id").remove(key + ".group").remove(key + ".time");
        } else {
            MxLog.info(key, conference.getId(), conference.getGroupId());
            editor.putString(key + ".id", conference.getId())
                    .putString(key + ".group", conference.getGroupId())
                    .putLong(key + ".time", System.currentTimeMillis());
        }
        editor.apply();
    }
}
