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
        // Each subclass needs its own key; two kinds with the same key overwrite each other's
        // record.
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
            // All three keys are removed together, so no part of an old record is left behind.
            editor.remove(key + ".id").remove(key + ".group").remove(key + ".time");
        } else {
            MxLog.info(key, conference.getId(), conference.getGroupId());
            // Keys are the record name plus a suffix: a key "X" stores "X.id", "X.group" and
            // "X.time".
            editor.putString(key + ".id", conference.getId())
                    .putString(key + ".group", conference.getGroupId())
                    .putLong(key + ".time", System.currentTimeMillis());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Drops the saved state of the last conference (the lastConference items of MHAppPreference).
     */
    public void clear() {
        // Only the lastConference items are dropped. The record written by saveConference stays
        // until it is saved with null.
        MHAppPreference p = MHAppPreference.getInstance();
        p.lastConferenceId.remove();
        p.lastConferenceIsLiving.remove();
        p.lastConferenceIsRecording.remove();
        p.lastConferenceRecordStyle.remove();
        p.lastConferenceBusinessId.remove();
        p.lastConferenceCourseId.remove();
        p.lastConferenceConferenceId.remove();
        p.lastConferenceCoverInfoJson.remove();
        p.lastConferenceRecordScreen.remove();
        p.lastConferenceSpeakStyle.remove();
        p.lastConferenceIsGuide.remove();
        p.lastConferenceGroupId.remove();
    }

    /**
     * Saves the conference's state into the lastConference items, from which a director screen
     * entering the same conference again takes it back.
     */
    public void saveState(IMHConference conference, String isLiving, String isRecording, String recordStyle,
                          String businessId, String courseId, String conferenceId, String coverInfoJson,
                          String recordScreen, String speakStyle, boolean isGuide) {
        // These are the same twelve items that clear removes, so an item added here must also be
        // removed there.
        MHAppPreference p = MHAppPreference.getInstance();
        p.lastConferenceId.set(conference.getId());
        p.lastConferenceGroupId.set(conference.getGroupId());
        p.lastConferenceIsLiving.set(isLiving);
        p.lastConferenceIsRecording.set(isRecording);
        p.lastConferenceRecordStyle.set(recordStyle);
        p.lastConferenceBusinessId.set(businessId);
        p.lastConferenceCourseId.set(courseId);
        p.lastConferenceConferenceId.set(conferenceId);
        p.lastConferenceCoverInfoJson.set(coverInfoJson);
        p.lastConferenceRecordScreen.set(recordScreen);
        p.lastConferenceSpeakStyle.set(speakStyle);
        p.lastConferenceIsGuide.set(isGuide);
    }
}
